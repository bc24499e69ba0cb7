/*
 * A Sprite that shows a cursor image pointing at an angle and drawn offset from a pivot point. The
 * constructor pre-renders 35 copies of the shared image, rotated in 5-degree steps. setAngle picks
 * one of these copies and then re-applies the stored pivot through setPosition, so the sprite
 * swings around the pivot as the angle changes. The image is loaded once for all instances in the
 * static block.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class CursorSprite extends Sprite {
    private static Image cursorImage;
    private Image[] rotatedFrames;
    private int angle = 0;
    private int posX, posY;


    static {
        try {
            cursorImage = Image.createImage("/cursor.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public CursorSprite() {
        super(cursorImage, cursorImage.getWidth(), cursorImage.getHeight());
        this.buildFrames();
    }

    private void buildFrames() {
        // Frame i is the image rotated by 5*(i+1) degrees, so the frames cover 5 to 175 degrees.
        this.rotatedFrames = new Image[35];

        for(int i = 0; i < this.rotatedFrames.length; ++i) {
            this.rotatedFrames[i] = CursorSprite.createRotatedImage(cursorImage, 5 * (i + 1));
        }

    }

    /**
     * Uses inverse mapping: for each destination pixel it rotates the position about the centre by
     * -angle and copies the source pixel found there. Destinations whose source falls outside the
     * image stay 0, which is transparent because alpha is kept. For 90 degrees on a 10x10 image,
     * destination (5,0) reads source (0,5).
     */
    private static Image createRotatedImage(Image image, int angle) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] srcRgb = new int[width * height];
        int[] dstRgb = new int[srcRgb.length];
        image.getRGB(srcRgb, 0, width, 0, 0, width, height);
        int midWidth = width / 2;
        int midHeight = height / 2;
        double sin = Math.sin(Math.toRadians(-angle));
        double cos = Math.cos(Math.toRadians(-angle));

        for(int x = 0; x < width; ++x) {
            for(int y = 0; y < height; ++y) {
                int rotatedX = round(cos * (x - midWidth) - sin * (y - midHeight) + midWidth);
                int rotatedY = round(sin * (x - midWidth) + cos * (y - midHeight) + midHeight);
                if (rotatedX >= 0 && rotatedY >= 0 && rotatedX < width && rotatedY < height) {
                    int index = rotatedX + rotatedY * width;
                    if (index >= 0 && index < dstRgb.length) {
                        dstRgb[x + y * width] = srcRgb[index];
                    }
                }
            }
        }

        return Image.createRGBImage(dstRgb, width, height, true);
    }

    // Function to set the Sprite's position
    public final void setPosition(int x, int y) {
        // Set internal positions
        posX = x;
        posY = y;
    
        // Calculate the offset position relative to the cursor angle
        int offset = 5 + this.getHeight();
        // The sprite sits height + 5 pixels from the pivot. At angle 90, offsetX is 0 and offsetY
        // is the full offset, so the sprite is centred above the pivot.
        int offsetX = (int) (-offset * Math.sin(Math.toRadians(angle - 90)));
        int offsetY = (int) (offset * Math.cos(Math.toRadians(angle - 90)));
    
        // Adjust position based on angle
        int adjustedX = x + offsetX - this.getWidth() / 2;
        int adjustedY = y - offsetY;
    
        super.setPosition(adjustedX, adjustedY);
    }

    /**
     * The transform is reset before the frame swap, and the stored pivot is re-applied so the
     * offset follows the new angle.
     */
    public final void setAngle(int angle) {
        this.angle = angle;
    
        this.setTransform(Sprite.TRANS_NONE);
        if (angle < 90) {
            // angle must be 5..175. Angle 45 gives n = 9 and frame 26 (135 degrees), and angle 135
            // gives frame 8 (45 degrees). Angle 180 gives index -1.
            int n = (90 - angle) / 5;
            this.setImage(this.rotatedFrames[n - 1 + 18], this.rotatedFrames[n - 1 + 18].getWidth(), this.rotatedFrames[n - 1 + 18].getHeight());
        } else {
            int n = (180 - angle) / 5;
            this.setImage(this.rotatedFrames[n - 1], this.rotatedFrames[n - 1].getWidth(), this.rotatedFrames[n - 1].getHeight());
        }
        
        this.setPosition(posX, posY);
    }

    /**
     * Ties round down: 2.5 gives 2 and -2.5 gives -3, because ceil is chosen only when it is
     * strictly closer.
     */
    private static int round(double value) {
        double floor = Math.floor(value);
        double ceil = Math.ceil(value);
        return (int)(ceil - value < value - floor ? ceil : floor);
    }
}
