package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import com.zenrivo.controller.GameController;
import com.zenrivo.controller.SoundManager;

public final class BubbleGame extends GameCanvas implements Runnable {
    /**
     * Height of the bottom bar in pixels. It also places the shooter above the bar, and the loss
     * check fails the level once a grid bubble's bottom edge reaches the bar's top.
     */
    private int bottomBarHeight = 20;
	private int barColor = 0xcccccc;
	private int tick = 0;
	/**
	 * The drawing code in run handles one label drawn at the left or two labels split left and
	 * right; any other length draws no label.
	 */
	private String[] menuItems = new String[]{"Menu"};
	/**
	 * Marks the highlighted entry of the end-of-level menus. The key handlers keep it at 0 or 1,
	 * and loadLevel resets it to 0.
	 */
	private int menuSelection = 0;

	private int initialSpriteCount = 20;
	/**
	 * run first checks paused, then uses playing, lost, gameWon and levelDone, in that order, to
	 * decide between the game frame and one of the three end menus.
	 */
	private boolean running = false, paused = false, playing = true, lost = false, levelDone = false, gameWon = false;
	/**
	 * Milliseconds the loop sleeps after each unpaused frame, so 33 gives at most about 30 frames
	 * per second.
	 */
	private int frameDelay = 33;
	private Thread gameThread;

	

	private ItemList gridSprites;
	private Image spriteSheet = null, selectorImage = null;

	// game progression variable
	private int level = 1;

	/**
	 * matchedSprites is a scratch list for one shot's flood fill and is cleared after each hit.
	 * fallingSprites queues matched bubbles that are still in the grid until the frame loop
	 * removes them one by one.
	 */
	private ItemList matchedSprites, fallingSprites;
	private FrameSprite currentBubble;
	private int shooterX, shooterY;
	private CursorSprite cannon;
	/**
	 * Value passed to launch. It starts at 90, and handleInput keeps it between 5 and 175 in steps
	 * of 5.
	 */
	private int aimAngle = 90;
	private int cannonX, cannonY;
	/**
	 * Exclusive upper bound for random colour indices. Each index is a sprite frame chosen in
	 * createBubble.
	 */
	private int colorCount = 1;

	private Random random;

	/**
	 * Alternates each frame while bubbles are falling, so removals happen only on every other
	 * frame.
	 */
	private boolean toggle = true;

	/**
	 * Compared against System.currentTimeMillis differences, so it is in milliseconds. The default
	 * 10000 means the grid drops one row every ten seconds unless the level sets another value.
	 */
	private long dropInterval = 10000;
	private int dropOffset = 10;
	private long lastDropTime = System.currentTimeMillis();

	public BubbleGame() {
		super(false);
		setFullScreenMode(true);
		fontSet = GameController.getInstance().getFont();
		random = new Random(System.currentTimeMillis());
		// ball image for selection indicator
		selectorImage = GameController.getInstance().getBallImage();
		// now load the sprite sheet
		try {
			// If the image fails to load, the stack trace is printed and spriteSheet stays null.
			spriteSheet = Image.createImage("/all.png");
		} catch (IOException ex) {

			ex.printStackTrace();
		}
	}

	/**
	 * Same setup as the no-argument constructor, except the game starts at level_ instead of level
	 * 1.
	 */
	public BubbleGame(int level_) {
		super(false);
		level = level_;
		setFullScreenMode(true);
		fontSet = GameController.getInstance().getFont();
		random = new Random(System.currentTimeMillis());
		// ball image for selection indicator
		selectorImage = GameController.getInstance().getBallImage();
		// now load the sprite sheet
		try {
			spriteSheet = Image.createImage("/all.png");
		} catch (IOException ex) {

			ex.printStackTrace();
		}
	}

	private int backgroundColor = 0xd5f6ff;

	/**
	 * loadLevel must finish before the thread starts, because run reads gridSprites and
	 * currentBubble on its first unpaused frame.
	 */
	public final void start() {

		loadLevel();

		running = true;
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void stop() {
		// running is cleared before the interrupt. Whether the thread is sleeping in the paused
		// branch or the frame branch, the while condition then ends the loop.
		running = false;
		gameThread.interrupt();
	}

	public final void togglePause() {
		paused = !paused;
		// Restarting the drop timer here means time spent paused never counts toward dropInterval.
		lastDropTime = System.currentTimeMillis();
	}

	private void loadLevel() {
		GameState gsLevel = GameController.getInstance().loadLevel(level);
		System.out.println("Current Level " + level);
		// A null level from the controller means there are no more levels. The method sets gameWon
		// and returns before building any sprites, so the old lists stay in place.
		if (gsLevel == null) {
			// end of levels, stop game
			playing = false;
			lost = false;
			levelDone = false;
			gameWon = true;
		} else {
			// The colour count must be at least 1, because Random.nextInt throws for a bound of 0
			// or less.
			dropInterval = gsLevel.getDropInterval();
			colorCount = gsLevel.getColorCount();
			initialSpriteCount = gsLevel.getBubbleCount();
			backgroundColor = gsLevel.getBackgroundColor();
		}

		if (gameWon) {
			return;
		}

		menuSelection = 0;

		lastDropTime = System.currentTimeMillis();

		fallingSprites = new ItemList();

		matchedSprites = new ItemList();

		toggle = true;

		aimAngle = 90;

		Random random_ = new Random();

		// get the first ball and position it at the shooter
		currentBubble = createBubble(spriteSheet, random_.nextInt(colorCount));
		// The shooter bubble is centred horizontally and rests just above the bottom bar. The
		// cannon pivot is then placed at the bubble's horizontal centre, 5 pixels above it.
		shooterX = (getWidth() / 2) - (currentBubble.getWidth() / 2);
		shooterY = getHeight() - currentBubble.getHeight() - bottomBarHeight;
		currentBubble.setPosition(shooterX, shooterY);

		cannonX = shooterX + (currentBubble.getWidth() / 2);
		cannonY = shooterY - 5;

		cannon = new CursorSprite();
		cannon.setPosition(cannonX, cannonY);

		gridSprites = new ItemList();

		FrameSprite sprite;
		int bubbleX = 0, bubbleY = 0;
		// Bubbles are laid out left to right with 5 pixels of overlap, wrapping to a new row that
		// also overlaps by 5 pixels. For example, with a 240-pixel screen and 20-pixel bubbles, x
		// runs 10, 25, … 205 (14 per row) before resetting to 10.
		for (int i = 0; i < initialSpriteCount; i++) {
			sprite = createBubble(spriteSheet, random_.nextInt(colorCount));

			if (i == 0) {
				bubbleX = sprite.getWidth() / 2;
			}
			sprite.setPosition(bubbleX, bubbleY);

			gridSprites.addItem(sprite);

			bubbleX += sprite.getWidth() - 5;

			if (bubbleX >= getWidth() - (sprite.getWidth())) {

				bubbleX = sprite.getWidth() / 2;

				bubbleY += sprite.getHeight() - 5;
			}
		}
		
	}

	public final void restartLevel() {
		// paused is set before the reload, so the game loop sleeps instead of reading the lists
		// while loadLevel replaces them.
		paused = true;
		playing = false;
		lost = false;
		levelDone = false;
		gameWon = false;

		System.gc();

		loadLevel();

		// When no level could be loaded, gameWon stays set and playing stays false. Unpausing then
		// lets run draw the win menu.
		if (gameWon) {
			paused = false;
			return;
		}

		paused = false;
		playing = true;
		lost = false;
		levelDone = false;
	}

	public final void nextLevel() {
		paused = true;
		playing = false;
		lost = false;
		levelDone = false;
		gameWon = false;

		// The level number is increased and passed to TextLayout.saveString before loading, so the
		// stored value is the level about to be played.
		level++;

		TextLayout.saveString("level", level + "");

		System.gc();

		loadLevel();

		if (gameWon) {
			paused = false;
			// game is complete, won't go any further
			return;
		}

		paused = false;
		playing = true;
		lost = false;
		levelDone = false;
	}

	public final void run() {
		while (running) {
			if (paused) {
				try {
					Thread.sleep(150);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			} else {
				// conditions to fail the level
				boolean gameover = false;
				// The level is lost when a grid bubble overlaps the resting shooter bubble, or
				// when a bubble's bottom edge reaches the top of the bottom bar.
				if (gameWon == false) {
					// A still shooter bubble overlapping any grid bubble means the grid has
					// reached the shooter. A bubble touching the bar line is also a loss; either
					// case stops the scan.
					for (int i = 0; i < gridSprites.size(); i++) {
						FrameSprite sprite = gridSprites.getItem(i);
						if (!currentBubble.isMoving()
								&& currentBubble.collidesWith(sprite, false)) {

							gameover = true;
							break;
						} else if (sprite.getY() + sprite.getHeight() >= getHeight()
								- bottomBarHeight) {

							gameover = true;
							break;
						}
					}
				}

				if (gameover) { // stop play and show the failure
					// menu
					playing = false;
					lost = true;
				}
				// conditions to pass the level
				boolean passed = false;
				// An empty grid passes the level. This check also guarantees that the drop step
				// further down, which reads getItem(0), never sees an empty grid.
				if (gameWon == false && gridSprites.size() == 0) {
					passed = true;
				}

				if (passed) {
					levelDone = true;
					playing = false;
				}
				if (playing) {

					if (currentBubble.isMoving()) {
						currentBubble.advance();

						// do wall collision
						if (getWidth() <= currentBubble.getX()
								+ currentBubble.getWidth()) {
							currentBubble.setMovingRight(false);
						} else if (currentBubble.getX() > 0) {
							if (currentBubble.getY() <= 0) {
								// Reaching the top edge sticks the bubble to the grid without any
								// colour matching. The replacement bubble is created right away,
								// so the collision loop below then tests that new, resting bubble.
								currentBubble.snap();
								SoundManager.getInstance().playPop();
								gridSprites.addItem(currentBubble);
								// get a new ball at the shooter
								Vector frames = availableFrames();
								// The shot bubble was just added to the grid, so availableFrames
								// has at least one entry and nextInt gets a positive bound. New
								// shots only use colours still present in the grid.
								int color = ((Integer) (frames
										.elementAt(random.nextInt(frames
												.size())))).intValue();
								currentBubble = createBubble(spriteSheet, color);
								currentBubble.setPosition(shooterX, shooterY);
							}
							// do sprite collision
							for (int i = 0; i < gridSprites.size(); i++) {
								FrameSprite sprite = gridSprites.getItem(i);
								if (sprite.collidesWith(currentBubble, true)) {
									currentBubble.snap();
									SoundManager.getInstance().playPop();
									gridSprites.addItem(currentBubble);
									// The shot bubble seeds the match list, so collectMatches
									// skips it and only gathers same-frame bubbles connected to it
									// by overlap.
									matchedSprites.addItem(currentBubble);
									collectMatches(currentBubble);

									// The group counts the shot bubble itself, so two matching
									// neighbours plus the shot make three. The group is queued for
									// removal but stays in the grid until the falling step removes
									// it.
									if (matchedSprites.size() >= 3) {
										for (int j = 0; j < matchedSprites.size(); ++j) {
											fallingSprites.addItem(matchedSprites.getItem(j));
										}

									}
									matchedSprites.clear();
									// get a new ball at the shooter
									Vector frames = availableFrames();
									int color = ((Integer) (frames
											.elementAt(random.nextInt(frames
													.size())))).intValue();

									currentBubble = createBubble(spriteSheet,
											color);
									currentBubble.setPosition(shooterX, shooterY);
									// Stops scanning, because currentBubble now refers to the new
									// resting bubble.
									break;
								}
							}
						} else {
							currentBubble.setMovingRight(true);
						}
					}

					// Input is read after movement, so a launch takes effect on the next frame's
					// advance.
					handleInput();

					if (System.currentTimeMillis() - lastDropTime >= dropInterval) {
						// move the grid down by one row
						FrameSprite sprite;
						// Every bubble moves down by its height minus the 5-pixel overlap,
						// matching the row spacing used in loadLevel.
						dropOffset = gridSprites.getItem(0).getHeight() - 5;
						for (int i = 0; i < gridSprites.size(); i++) {
							sprite = gridSprites.getItem(i);
							sprite.move(0, dropOffset);
						}

						// add a new row of spheres to the top
						int bubbleX = 0;
						// Unlike loadLevel, this loop stops at the first wrap, so at most one row
						// is added, capped by initialSpriteCount.
						for (int i = 0; i < initialSpriteCount; i++) {
							sprite = createBubble(spriteSheet,
									random.nextInt(colorCount));

							if (i == 0) {
								bubbleX = sprite.getWidth() / 2;
							}
							sprite.setPosition(bubbleX, 0);

							gridSprites.addItem(sprite);

							bubbleX += sprite.getWidth() - 5;

							if (bubbleX >= getWidth() - (sprite.getWidth())) {
								break;
							}
						}

						lastDropTime = System.currentTimeMillis();
					}
					Graphics g = getGraphics();
					// fill background with the level colour
					g.setColor(backgroundColor);
					g.fillRect(0, 0, getWidth(), getHeight());

					if (fallingSprites.size() > 0) {
						// One queued bubble is removed every second frame. For example, a group of
						// four disappears on frames 1, 3, 5 and 7 after the hit.
						if (toggle) {
							// take first item in the falling bubble list

							FrameSprite tempSprite = fallingSprites.getItem(0);

							gridSprites.removeItem(tempSprite);

							fallingSprites.removeItem(tempSprite);

							SoundManager.getInstance().playExplode();
							
							toggle = false;
						} else {
							toggle = true;
						}
					}

					// draw the grid of spheres
					for (int i = 0; i < gridSprites.size(); i++) {
						FrameSprite sprite = gridSprites.getItem(i);
						sprite.paint(g);
					}

					// draw the sphere at the shooter
					currentBubble.paint(g);

					// draw the cannon
					cannon.setAngle(aimAngle);
					cannon.paint(g);
					
					
					
					// draw the divider bar
					g.setColor(barColor);
					g.fillRoundRect(0, getHeight() - bottomBarHeight, getWidth(), bottomBarHeight, 8, 8);
					
					g.setColor(0);

					if (menuItems.length == 1) {
						// The label is drawn 5 pixels from the left edge and centred vertically in
						// the bar. For a 20-pixel bar and a 12-pixel line height, that is 4 pixels
						// below the bar's top.
						fontSet.layoutText(menuItems[0]).draw(5,
								getHeight() - bottomBarHeight
										+ ((bottomBarHeight - fontSet
												.getLineHeight()) / 2), g);
					} else if (menuItems.length == 2) {
						fontSet.layoutText(menuItems[0]).draw(5,
								getHeight() - bottomBarHeight
										+ ((bottomBarHeight - fontSet
												.getLineHeight()) / 2), g);
						fontSet.layoutText(menuItems[1])
								.draw(getWidth()
										- fontSet.measureWidth(menuItems[1]) - 5,
										getHeight()
												- bottomBarHeight
												+ ((bottomBarHeight - fontSet
														.getLineHeight()) / 2), g);
					}
					

					
					flushGraphics();
				} else {
					// Each end menu redraws its panel every frame and then calls handleInput,
					// which moves menuSelection and acts on fire.
					if (lost) {
						Graphics g = getGraphics();
						g.setColor(0xffffff);
						g.fillRoundRect(20, getHeight() / 4, getWidth() - 40,
								getHeight() / 2, 8, 8);
						g.setColor(0);
						TextLayout layout = fontSet.layoutText("Oyun Bitti");
						layout.setCentered(Graphics.HCENTER);
						layout.draw(getWidth() / 2, getHeight() / 3, g);
						int firstItem = getHeight() / 2;
						// The second menu entry sits one line height plus 5 pixels below the
						// first, which starts at half the screen height.
						int secondItem = (getHeight() / 2)
								+ fontSet.getLineHeight() + 5;

						layout = fontSet.layoutText("Yeniden Oyna");
						layout.setCentered(Graphics.HCENTER);
						layout.draw(getWidth() / 2, firstItem, g);

						layout = fontSet.layoutText("Daha Fazlas\u0131");
						layout.setCentered(Graphics.HCENTER);
						layout.draw(getWidth() / 2, secondItem, g);

						if (menuSelection == 0) {
							// One selector image is placed on each side of the highlighted text,
							// with 5 pixels of gap. The left image starts at the centre minus half
							// the text width, minus the image width, minus 5.
							g.drawImage(
									selectorImage,
									(getWidth() / 2)
											- (fontSet.measureWidth("Yeniden Oyna") / 2)
											- selectorImage.getWidth() - 5,
									firstItem, Graphics.TOP
											| Graphics.LEFT);

							g.drawImage(
									selectorImage,
									(getWidth() / 2)
											+ (fontSet.measureWidth("Yeniden Oyna") / 2)
											+ 5, firstItem, Graphics.TOP
											| Graphics.LEFT);

						} else {
							g.drawImage(
									selectorImage,
									(getWidth() / 2)
											- (fontSet.measureWidth("Daha Fazlas\u0131") / 2)
											- selectorImage.getWidth() - 5,
									secondItem, Graphics.TOP
											| Graphics.LEFT);

							g.drawImage(
									selectorImage,
									(getWidth() / 2)
											+ (fontSet.measureWidth("Daha Fazlas\u0131") / 2)
											+ 5, secondItem, Graphics.TOP
											| Graphics.LEFT);

						}

						flushGraphics();

						handleInput();
					} else {
						if (gameWon) { // show win menu
							Graphics g = getGraphics();
							g.setColor(0xffffff);
							g.fillRoundRect(20, getHeight() / 4, getWidth() - 40,
									getHeight() / 2, 8, 8);
							g.setColor(0);
							TextLayout layout = fontSet
									.layoutText("Oyunu Bitirdiniz. Tebrikler!");
							layout.setCentered(Graphics.HCENTER);
							layout.draw(getWidth() / 2, getHeight() / 3, g);

							int firstItem = getHeight() / 2;
							int secondItem = (getHeight() / 2)
									+ fontSet.getLineHeight() + 5;

							layout = fontSet.layoutText("Yeniden Oyna");
							layout.setCentered(Graphics.HCENTER);
							layout.draw(getWidth() / 2, firstItem, g);

							layout = fontSet.layoutText("Daha Fazlas\u0131");
							layout.setCentered(Graphics.HCENTER);
							layout.draw(getWidth() / 2, secondItem, g);

							if (menuSelection == 0) {

								g.drawImage(
										selectorImage,
										(getWidth() / 2)
												- (fontSet.measureWidth("Yeniden Oyna") / 2)
												- selectorImage.getWidth() - 5,
										firstItem, Graphics.TOP
												| Graphics.LEFT);

								g.drawImage(
										selectorImage,
										(getWidth() / 2)
												+ (fontSet.measureWidth("Yeniden Oyna") / 2)
												+ 5, firstItem, Graphics.TOP
												| Graphics.LEFT);

							} else {

								g.drawImage(
										selectorImage,
										(getWidth() / 2)
												- (fontSet.measureWidth("Daha Fazlas\u0131") / 2)
												- selectorImage.getWidth() - 5,
										secondItem, Graphics.TOP
												| Graphics.LEFT);

								g.drawImage(
										selectorImage,
										(getWidth() / 2)
												+ (fontSet.measureWidth("Daha Fazlas\u0131") / 2)
												+ 5, secondItem, Graphics.TOP
												| Graphics.LEFT);

							}

							flushGraphics();

							handleInput();
						} else {
							if (levelDone) { // show level complete menu
								Graphics g = getGraphics();
								g.setColor(0xffffff);
								g.fillRoundRect(20, getHeight() / 4,
										getWidth() - 40, getHeight() / 2, 8, 8);
								g.setColor(0);
								// The stored level is shown here, before any nextLevel call
								// increments it.
								TextLayout layout = fontSet.layoutText("Bölüm "
										+ level + " Tamamland\u0131");
								layout.setCentered(Graphics.HCENTER);
								layout.draw(getWidth() / 2, getHeight() / 3, g);

								int firstItem = getHeight() / 2;
								int secondItem = (getHeight() / 2)
										+ fontSet.getLineHeight() + 5;

								layout = fontSet.layoutText("Sonraki Bölüm");
								layout.setCentered(Graphics.HCENTER);
								layout.draw(getWidth() / 2, firstItem, g);

								layout = fontSet.layoutText("Daha Fazlas\u0131");
								layout.setCentered(Graphics.HCENTER);
								layout.draw(getWidth() / 2, secondItem, g);

								if (menuSelection == 0) {
									g.drawImage(
											selectorImage,
											(getWidth() / 2)
													- (fontSet.measureWidth("Sonraki Bölüm") / 2)
													- selectorImage
															.getWidth() - 5,
											firstItem, Graphics.TOP
													| Graphics.LEFT);

									g.drawImage(
											selectorImage,
											(getWidth() / 2)
													+ (fontSet.measureWidth("Sonraki Bölüm") / 2)
													+ 5, firstItem,
											Graphics.TOP | Graphics.LEFT);

								} else {
									g.drawImage(
											selectorImage,
											(getWidth() / 2)
													- (fontSet.measureWidth("Daha Fazlas\u0131") / 2)
													- selectorImage
															.getWidth() - 5,
											secondItem, Graphics.TOP
													| Graphics.LEFT);

									g.drawImage(
											selectorImage,
											(getWidth() / 2)
													+ (fontSet.measureWidth("Daha Fazlas\u0131") / 2)
													+ 5, secondItem,
											Graphics.TOP | Graphics.LEFT);

								}

								flushGraphics();

								handleInput();
							}
						}
					}
				}
				// GameCanvas.getKeyStates clears its latched key bits. This extra call discards
				// presses already seen this frame, so the next frame starts from fresh states.
				getKeyStates();
				try {
					Thread.sleep(frameDelay);
				} catch (InterruptedException ex) {
					// An interrupt during the frame sleep leaves the loop at once, unlike the
					// paused branch, which only prints it.
					break;
				}
			}
		}
	}

	/**
	 * Linear search comparing each Integer's value. Vector.contains would compare by equals and
	 * allocate a wrapper.
	 */
	private static boolean contains(Vector vector, int i) {
		for (int j = 0; j < vector.size(); j++) {
			if (((Integer) vector.elementAt(j)).intValue() == i) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns each distinct frame index in the grid once, in first-seen order. It returns an empty
	 * Vector when the grid is empty.
	 */
	private Vector availableFrames() { // return Vector of available frame codes
		Vector vector = new Vector();
		for (int i = 0; i < gridSprites.size(); i++) {
			int j = gridSprites.getItem(i).getFrame();
			if (!contains(vector, j)) {
				vector.addElement(new Integer(j));
			}
		}

		return vector;
	}

	/**
	 * Recursive flood fill over overlapping bubbles of the same frame. The contains check stops
	 * revisits, so each bubble is added once and the recursion ends. Its depth grows with the size
	 * of the connected group.
	 */
	private void collectMatches(FrameSprite bubble) { // collect matching
															// sprites and send
															// them to the
															// temporary list
		for (int i = 0; i < gridSprites.size(); i++) {
			FrameSprite sprite = gridSprites.getItem(i);
			if (!matchedSprites.contains(sprite)
					&& bubble.collidesWith(sprite, true)
					&& bubble.getFrame() == sprite.getFrame()) {

				matchedSprites.addItem(sprite);
				collectMatches(sprite);
			}
		}
	}

	private static FrameSprite createBubble(Image image, int frame) {
		// The frame index picks one of seven frames in a single-row sheet. Values outside 0 to 6
		// skip setFrame entirely.
		FrameSprite bubble = new FrameSprite(image, 7, 1);
		switch (frame) {
		case 0:
			bubble.setFrame(0);
			break;

		case 1:
			bubble.setFrame(1);
			break;

		case 2:
			bubble.setFrame(2);
			break;

		case 3:
			bubble.setFrame(3);
			break;

		case 4:
			bubble.setFrame(4);
			break;

		case 5:
			bubble.setFrame(5);
			break;

		case 6:
			bubble.setFrame(6);
			break;
		}
		return bubble;
	}

	private BitmapFont fontSet;

	private void handleInput() {
		// do game buttons

		int keyPoll = getKeyStates();

		if (playing) {
			// Fire or up launches the bubble at the current aim. The else-if chain means a fire
			// press in the same frame ignores left and right.
			if ((keyPoll & FIRE_PRESSED) != 0 || (keyPoll & UP_PRESSED) != 0) { // fire
																					// the
																					// bubble
				currentBubble.launch(aimAngle);
			} else if ((keyPoll & RIGHT_PRESSED) != 0) { // aim the cannon right
				// Right lowers the value and left raises it, each in steps of 5. The guards stop
				// at 5 and 175, so the aim never reaches 0 or 180.
				if (aimAngle > 5) {
					aimAngle -= 5;
				}
			} else if ((keyPoll & LEFT_PRESSED) != 0) { // aim the cannon left
				if (aimAngle < 175) {
					aimAngle += 5;
				}
			}
		} else {
			if (levelDone) { // buttons on level complete screen
								// start button
				if ((keyPoll & FIRE_PRESSED) != 0) {

					if (menuSelection == 0) {
						// Confirming the level-complete menu hands control to
						// GameController.updateGame. The second entry opens the more-games page
						// instead.
						GameController.getInstance().updateGame();
					} else {
						GameController.getInstance().openUrl("http://moregames.example");
					}
				} else if ((keyPoll & RIGHT_PRESSED) != 0
						|| (keyPoll & DOWN_PRESSED) != 0) {

					// With two entries, increment only from 0 and decrement only from 1, so the
					// selection stays at 0 or 1.
					if (menuSelection <= 0) {
						menuSelection++;
					}
				} else if ((keyPoll & LEFT_PRESSED) != 0
						|| (keyPoll & UP_PRESSED) != 0) {

					if (menuSelection > 0) {
						menuSelection--;
					}
				}
			} else { // buttons for failed level screen
				if (lost) {
					if ((keyPoll & FIRE_PRESSED) != 0) {

						if (menuSelection == 0) {
							// Choosing the first entry after a loss hands control to
							// GameController.releaseGame.
							GameController.getInstance().releaseGame();
						} else {
							GameController.getInstance().openUrl("http://moregames.example");
						}
					} else if ((keyPoll & RIGHT_PRESSED) != 0
							|| (keyPoll & DOWN_PRESSED) != 0) {

						if (menuSelection <= 0) {
							menuSelection++;
						}
					} else if ((keyPoll & LEFT_PRESSED) != 0
							|| (keyPoll & UP_PRESSED) != 0) {

						if (menuSelection > 0) {
							menuSelection--;
						}
					}

				} else {
					if (gameWon) { // buttons for completed game screen
						if ((keyPoll & FIRE_PRESSED) != 0) {

							if (menuSelection == 0) {
								// After the final level, the stored level is reset to 1 before the
								// game is released, so the next session starts from the beginning.
								level = 1;

								TextLayout.saveString("level", level + "");

								GameController.getInstance().releaseGame();
							} else {
								GameController.getInstance().openUrl("http://moregames.example");
							}
						} else if ((keyPoll & RIGHT_PRESSED) != 0
								|| (keyPoll & DOWN_PRESSED) != 0) {

							if (menuSelection <= 0) {
								menuSelection++;
							}
						} else if ((keyPoll & LEFT_PRESSED) != 0
								|| (keyPoll & UP_PRESSED) != 0) {

							if (menuSelection > 0) {
								menuSelection--;
							}
						}
					}
				}
			}
		}

	}
	
	protected final void keyReleased(int keyCode) {
		// Key code -6 toggles pause and refreshes the controller's menu. All other releases go to
		// the GameCanvas default handling.
		if (keyCode == -6) {
			togglePause();
			GameController.getInstance().refreshMenu();
		} else {
			super.keyReleased(keyCode);
		}
	}

}
