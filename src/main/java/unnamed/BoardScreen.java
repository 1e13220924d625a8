package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the pitch in scaled units and scrolls it around a view position. Sprites 0 to 19 are the
 * players, 20 and 21 the side 0 and side 1 goalkeepers, and 22 the ball. game.players needs at
 * least 20 entries and game.keeperColors at least 2.
 */
public final class BoardScreen {
	private final int[] tileSizes;					// size factors
	/**
	 * Key i loads with row i of its size table, so spriteKeys matches frameSizes and keeperKeys
	 * matches altFrameSizes in length.
	 */
	private final String[] spriteKeys;				// keys for sprites
	private final String[] keeperKeys;				// keys for goalkeepers
	private final int[][] frameSizes;				// frame size indices
	private final int[][] altFrameSizes;			// alt frame size indices
	private final int[][] slotIndices;				// slot indices
	private final int[][] animFrames;				// animation frames
	private final int[][] flipFrames;				// flip tweak frames
	private SpriteImage overlayImage;				// top and bottom bar sprite image
	private SpriteImage[][] frameImages;			// color-frame sprite images
	private SpriteImage[][] keeperImages;			// color-frame goalkeeper images
	private SpriteImage ballImage;					// ball sprite image
	private final int[] ballImageSize;				// ball image cols, rows and frames
	private FrameAnimation[] sprites;				// sprites
	private final int[] screenSize;					// full size of screen
	private final int[] fillColors;					// background fill colors
	private MainCanvas canvas;						// main canvas reference
	private Match game;								// game logic reference
	private int activeSide;							// side for goalkeeper drawing
	private boolean ballDrawn;						// flag for ball sprite drawn
	private final byte[] margins;					// initial scroll offset percentages
	private int highlightSize;						// current highlight size
	private int highlightColor;						// current highlight color
	private final int[] highlightSteps;				// highlight growth steps
	private final int[] highlightRange;				// highlight size range
	private int[] position;							// screen position
	private int[] targetPosition;					// target position
	private int[] pendingTarget;					// next pending target
	/**
	 * 0 is stopped, 1 steps toward the target, 2 is a fixed position, and 3 copies pendingTarget
	 * on every step.
	 */
	public byte moveState;							// movement mode
	private int[] velocity;							// movement velocity
	private int moveSpeed;							// movement speed base
	private int[] scrollOffset;						// scroll offset
	
	public BoardScreen(Match game) {
		// declare tile size factors for x,y,z
		tileSizes = new int[] { 20, 20, 20 };
		
		// declare sprite keys
		spriteKeys = new String[] { "c", "d", "e" };
		
		// declare goalkeeper keys
		keeperKeys = new String[] { "f", "g" };
		
		// declare sprite frame size indices
		frameSizes = new int[][] {
			{ 3, 2 },	// cols, rows
			{ 3, 3 },
			{ 2, 2 }
		};
		
		// declare alternate sprite frame size indices
		altFrameSizes = new int[][] {
			{ 3, 1 },	// cols, rows
			{ 2, 2 }
		};
		
		// declare player display frame slots
		slotIndices = new int[][] {
			{ 5 },
			{ 2 },
			{ 8 },
			{ 3, 4 },
			{ 0, 1 },
			{ 6, 7 },
			new int[0],
			new int[0],
			{ 8 },
			{ 8 },
			{ 0 },
			{ 3 },
			{ 1, 2 },
			{ 4, 5 },
			{ 0, 1 },
			{ 3, 4 },
			new int[0],
			{ 0, 1, 2, 3 }
		};
		
		// declare goalkeeper display frame slots
		animFrames = new int[][] {
			{ 0 },
			{ 0, 1 },
			{ 0, 2 },
			{ 0, 1 },
			{ 0, 2 },
			{ 3 },
			{ 2 }
		};
		
		// declare ball frames
		flipFrames = new int[][] {
			{ 0 },
			{ 0, 1 }
		};
		
		activeSide = 1;
		ballDrawn = false;
		// Initial scroll is 50% of the canvas, e.g. 120 on a 240-wide canvas, so the view position
		// starts centered.
		margins = new byte[] { 50, 50 };
		// highlightSize starts at the lower bound of highlightRange.
		highlightSize = 14;
		highlightColor = 0;
		// There is one step per stepHighlight index, so valid indices are 0 to 5.
		highlightSteps = new int[] { 1, 2, 2, 2, 2, 1 };
		highlightRange = new int[] { 14, 19 };
		position = new int[3];
		velocity = new int[3];
		// z distance moved per stepMove call, in scaled units.
		moveSpeed = 30;
		// The ball image is a single 1 by 1 frame, and frames gives the ball sprite's frame
		// count.
		ballImageSize = new int[] {
			1,					// cols
			1,					// rows
			1					// frames
		};
		
		// declare screen dimensions
		screenSize = new int[] {
			Match.worldSize[0] / tileSizes[0],
			Match.worldSize[1] / tileSizes[2]
		};
		
		// declare background fill colors
		fillColors = new int[] {
			0x7cc601,	// green
			0x63ad00	// dark green
		};
		
		// declare scroll offset
		scrollOffset = new int[2];
		
		// link canvas
		canvas = (MainCanvas) game.scene;
		
		// link game
		this.game = game;
		
		// set initial scroll offset
		setScroll(canvas.getWidth() * margins[0] / 100,		// x-pos
				canvas.getHeight() * margins[1] / 100);		// y-pos
		
		// make sprites
		createSprites();
	}	// end BoardScreen constructor
	
	// #. dispose method
	public final void dispose() {
		// set arrays to null
		MainCanvas.clearArrays(spriteKeys);
		MainCanvas.clearArrays(keeperKeys);
		MainCanvas.clearArrays(frameSizes);
		MainCanvas.clearArrays(slotIndices);
		MainCanvas.clearArrays(animFrames);
		MainCanvas.clearArrays(flipFrames);
		// After this every reference is null, so update, draw or another dispose cannot run.
		canvas = null;
		game = null;
		position = null;
		targetPosition = null;
		pendingTarget = null;
		velocity = null;
		scrollOffset = null;
		// dispose images and arrays
		MainCanvas.disposeAll(overlayImage);
		overlayImage = null;
		// dispose of sprites
		for (int i = 0; i < sprites.length; i++) {
			// Sprites hold references into the shared image arrays disposed below.
			sprites[i].dispose();
			sprites[i] = null;
		}
		sprites = null;
		MainCanvas.disposeAll(frameImages);
		frameImages = null;
		MainCanvas.disposeAll(keeperImages);
		keeperImages = null;
		MainCanvas.disposeAll(ballImage);
		ballImage = null;
	}	// end dispose()
	
	// create main player sprites
	public final void createSprites() {
		// load images, based on kit color
		loadImages();
		
		// make array for sprites
		sprites = new FrameAnimation[23];
		
		// bound-loop constructs sprites
		// indices 0-19, 20-21, 22
		for (int i = 0; i < sprites.length - 3; i++) {
			// construct sprite
			sprites[i] = new FrameAnimation(
					frameImages[game.players[i].colorIndex][0],	// initialImage
					frameSizes[0][0] * frameSizes[0][1],		// frames
					(byte) 0,									// initialMode
					(byte) 0,									// initialDirection
					null										// initialOrder
				);
			
			// set initial frame slot order
			sprites[i].setFrameOrder(slotIndices[0]);
			
			// set frame delay
			sprites[i].setFrameDelay((byte) 1);
		}	// end for() player sprite loop
		
		// bound-loop construct goalkeeper sprites
		// indices 20, 21
		for (int i = sprites.length - 3; i < sprites.length - 1; i++) {
			// construct sprite
			sprites[i] = new FrameAnimation(
					keeperImages[(i + 0) % 2][0],				// initialImage
					altFrameSizes[0][0] * altFrameSizes[0][1],	// frames
					(byte) 0,									// initialMode
					(byte) 0,									// initialDirection
					null										// initialOrder
				);
			
			// set initial frame slot order
			sprites[i].setFrameOrder(animFrames[0]);
			
			// set frame delay
			sprites[i].setFrameDelay((byte) 1);
			
			// set looping to reset loop
			sprites[i].loopMode = 1;
		}	// end for() goalkeeper sprite loop
		
		// construct ball sprite
		// index 22
		sprites[sprites.length - 1] = new FrameAnimation(
				ballImage,				// initialImage
				ballImageSize[2],		// frames
				(byte) 0,				// initialMode
				(byte) 0,				// initialDirection
				null					// initialOrder
			);
		
		// set frame delay
		sprites[sprites.length - 1].setFrameDelay((byte) 1);
		
		// set frame slot order
		sprites[sprites.length - 1].setFrameOrder(flipFrames[0]);
	}	// end createSprites()
	
	// methods which update sprites and effects
	public final void update() {
		// skip updates if locked up
		if (!game.locked) {
			// move position
			stepMove();
			
			// update main sprites, by bounds-loop
			for (int i = 0; i < sprites.length - 3; i++) {
				
				// see if the shot is due, based on last frame of the animation
				if (game.ball.state == 6
						&& game.phase == 0
						&& (game.players[i].getType() == 3
						|| game.players[i].getType() == 19)
						&& sprites[i].frameIndex == sprites[i].getFrameCount() - 1) {
					// check which player it is
					if (i == 0 && game.ball.target == 0) {
						
						// These checks run before setupSprite and advance, so frameIndex is the
						// frame left by the previous update. For player 0 when selected, type 3
						// moves the phase to 2 in state 10 and to 3 otherwise. Type 19 sets
						// category 3 before takeShot so it is in place when the shot runs.
						if (game.players[i].getType() == 3) {
							if (game.getStateId() == Match.PLAY) {
								game.setPhase((byte) 2);
							} else {
								game.setPhase((byte) 3);
							}
						} else {
							// set shot category
							game.shotCategory = 3;
							
							// take shot
							game.takeShot(i);
						}
					} else if (i != 0 && game.ball.target == i) {
						// take shot
						game.takeShot(i);
					}
				}	// end if shot is due
				// set ball carrier direction at the end of the animation
				else if (game.ball.state == 6
						&& game.players[i].getType() == 18
						&& sprites[i].frameIndex == sprites[i].getFrameCount() - 1) {
					// This acts on getCarrier(), not on player i, whenever any type-18 player
					// reaches its last frame in ball state 6.
					game.getCarrier().setDirection(
							(byte) 1
						);
					
					// set carrier to act as a moving player
					game.getCarrier().moving = true;
				}	// end else if set ball carrier direction
				
				// Unlike the branch above, this one tests no ball state, so player 0 gets direction
				// 1 and moving at its last type-18 frame in any state.
				if (i == 0 && game.players[i].getType() == 18
						&& sprites[i].frameIndex == sprites[i].getFrameCount() - 1) {
					game.players[0].setDirection(
							(byte) 1
						);
					
					// set first player to act as a moving player
					game.players[0].moving = true;
				}	// end if set first player direction
				
				// set sprite properties
				setupSprite(i);
				
				// update sprite
				sprites[i].advance();
			}	// end for() player sprite loop
			
			// update side-sensitive sprites at full bounds
			positionKeeperSprite();
			
			// update ball sprite
			sprites[sprites.length - 1].setCoordinate(
					0,												// field
					scaleCoord(0, game.ball.pos)				// coordinate
						- viewCoord(0)								// hscroll
						- sprites[sprites.length - 1].getHeight() / 2	// ball anchor
				);
			// Ball anchoring matches the players: centered on x by half its height and
			// bottom-anchored on z by its width.
			sprites[sprites.length - 1].setCoordinate(
					1,												// field
					scaleCoord(1, game.ball.pos)				// coordinate
				);
			sprites[sprites.length - 1].setCoordinate(
					2,												// field
					scaleCoord(2, game.ball.pos)				// coordinate
						- viewCoord(1)								// vscroll
						- sprites[sprites.length - 1].getWidth()	// ball length
				);
			
		}	// end if screen not locked
	}	// end update()
	
	// method for moving goalkeeper sprite for turning
	private void positionKeeperSprite() {
		// get active side
		if (game.ball.pos[2] <= Match.worldSize[1] / 2) {
			// Side is chosen on the ball's unscaled world z against half the world depth. Side 1
			// covers z at or below the midpoint.
			activeSide = 1;
		} else {
			// sprites.length - 3 + activeSide gives sprite 20 for side 0 and 21 for side 1, which
			// createSprites paired with keeperImages palettes 0 and 1 through (i + 0) % 2.
			activeSide = 0;
		}
		
		// configure sprite
		configureKeeperSprite(sprites.length - 3 + activeSide, 					// sprite
				game.getKeeper(activeSide).kind,							// kind
				game.getKeeper(activeSide).direction);					// direction
		
		// update active goalkeeper sprite and set properties
		sprites[sprites.length - 3 + activeSide].setCoordinate(
				0,															// field
				scaleCoord(0, game.getKeeper(activeSide).position) 		// coordinate
					- sprites[sprites.length - 3 + activeSide].getHeight() / 2
					- viewCoord(0)											// hscroll
			);
		sprites[sprites.length - 3 + activeSide].setCoordinate(
				1,															// field
				scaleCoord(1, game.getKeeper(activeSide).position)		// coordinate
			);
		sprites[sprites.length - 3 + activeSide].setCoordinate(
				2,															// field
				scaleCoord(2, game.getKeeper(activeSide).position)		// coordinate
					- sprites[sprites.length - 3 + activeSide].getWidth()	// goalkeeper length
					- viewCoord(1)											// vscroll
			);
		
		// update sprite
		sprites[sprites.length - 3 + activeSide].advance();
	}	// end positionKeeperSprite
	
	// method for configuring goalkeeper sprite
	private void configureKeeperSprite(int which, byte kind, byte direction) {
		// see if sprite kind is different
		if (kind != sprites[which].mode) {
			// reconstruct sprite
			switch (kind) {
			// The sprite is rebuilt only when kind differs from its mode, so repeated calls with
			// the same kind keep the current frame. The image comes from the activeSide palette at
			// the moment of the change.
			case 0:										// fall through
			case 1:										// fall through
			case 2:										// fall through
			case 7:										// fall through
			case 8:
				// Kinds 0, 1, 2, 7 and 8 use the first keeper image with 3 frames (3 by 1). Their
				// orders, animFrames rows 0, 1, 2 and 6, stay within indices 0 to 2.
				sprites[which].reset(kind,				// mode
						direction,																// direction
						keeperImages[activeSide][0], 											// image
						altFrameSizes[0][0] * altFrameSizes[0][1],								// frames
						false);																	// mirrored
				break;
			
			case 3:										// fall through
			case 4:										// fall through
			case 9:
				// Kinds 3, 4 and 9 mirror the second image with 4 frames (2 by 2), while 5, 6 and
				// 10 use it unmirrored. Rows 3, 4 and 5 stay within 0 to 3.
				sprites[which].reset(kind,				// mode
						direction,																// direction
						keeperImages[activeSide][1], 											// image
						altFrameSizes[1][0] * altFrameSizes[1][1],								// frames
						true);																	// mirrored
				break;
			
			case 5:										// fall through
			case 6:										// fall through
			case 10:
				sprites[which].reset(kind,				// mode
						direction,																// direction
						keeperImages[activeSide][1], 											// image
						altFrameSizes[1][0] * altFrameSizes[1][1],								// frames
						false);																	// mirrored
				break;
			
			// Kinds outside 0 to 10 keep their image and order but still get loopMode 1 below.
			default:
				break;
			}
			
			// set frame slot order for new kind
			switch (kind) {
			case 0:										// fall through	
			case 8:
				sprites[which].setFrameOrder(animFrames[0]);
				break;
			
			case 1:
				sprites[which].setFrameOrder(animFrames[1]);
				break;
			
			case 2:
				sprites[which].setFrameOrder(animFrames[2]);
				break;
			
			case 3:										// fall through	
			case 5:
				sprites[which].setFrameOrder(animFrames[3]);
				break;

			case 4:										// fall through	
			case 6:
				sprites[which].setFrameOrder(animFrames[4]);
				break;
				
			case 7:
				// Kind 7 takes row 6 and kinds 9 and 10 take row 5, so rows do not follow kind
				// order.
				sprites[which].setFrameOrder(animFrames[6]);
				break;
			
			case 9:										// fall through	
			case 10:
				sprites[which].setFrameOrder(animFrames[5]);
				break;
			
			default:
				break;
			}
			
			// set looping to reset loop
			sprites[which].loopMode = 1;
		}	// end if has changed kinds
	}	// end configureKeeperSprite()
	// method for setting up main sprite properties
	private void setupSprite(int which) {
		// set loop as default
		sprites[which].loopMode = 0;
		
		// set defaults
		int sprite = 0;								// index to which slot order to use
		// loopMode returns to 0 on every call, so only the types that set 1 below keep it for this
		// frame.
		byte dir = game.players[which].direction;		// player's direction state
		// task picks both the image column and the frameSizes row: 0 gives 3*2 = 6 frames, 1 gives
		// 3*3 = 9, 2 gives 2*2 = 4. Types 0, 1, 10, 13, 14, 17 use task 0, and type 18 uses task
		// 2, only for direction 0 or 1. Everything else uses 9 frames.
		int task = 1;								// index to set of frame images to use
		boolean front = game.players[which].direction == 3	// mirrored sprite
				|| game.players[which].direction == 6
				|| game.players[which].direction == 4;
		
		// test player direction for drawn size
		switch (game.players[which].direction) {
		case 0:										// fall through
		case 1:
			if (game.players[which].getType() == 18) {
				task = 2;
			} else if (game.players[which].getType() == 0
					|| game.players[which].getType() == 13
					|| game.players[which].getType() == 1
					|| game.players[which].getType() == 14
					|| game.players[which].getType() == 17
					|| game.players[which].getType() == 10) {
				task = 0;
			}
			break;
		default:
			break;
		}
		
		// set sprite order by player type
		switch (game.players[which].getType()) {
		case 0:										// fall through
		case 10:									// fall through
		case 13:									// fall through
		case 17:
			// Directions 0 and 1 pick rows 0 and 1 ({5}, {2}), which fit task 0's 6 frames. Other
			// directions pick row 2 ({8}), which only exists with task 1's 9 frames.
			sprite = game.players[which].direction == 0? 0
					: game.players[which].direction == 1? 1
					: 2;
			break;
		case 1:										// fall through
		case 14:
			// Same split here: rows 3 and 4 stay below 6, and row 5 ({6, 7}) only appears with 9
			// frames.
			sprite = game.players[which].direction == 0? 3
					: game.players[which].direction == 1? 4
					: 5;
			break;
		case 3:										// fall through
		case 19:
			sprites[which].loopMode = 1;
			sprite = game.players[which].direction == 0? 10
					: 11;
			break;
		case 4:
			sprites[which].loopMode = 1;
			sprite = game.players[which].direction == 0? 12
					: 13;
			break;
		case 5:										// fall through
		case 6:										// fall through
		case 7:										// fall through
		case 9:
			sprites[which].loopMode = 1;
			sprite = game.players[which].direction == 0? 14
					: 15;
			break;
		case 15:									// fall through
		case 16:
			sprites[which].loopMode = 1;
			sprite = game.players[which].getType() == 15? 8
					: 9;
			break;
		case 18:
			sprites[which].loopMode = 1;
			// Row 17 walks frames 0 to 3, matching task 2's 4 frames for directions 0 and 1.
			sprite = 17;
			break;
		// Unlisted types keep row 0 ({5}) and loopMode 0.
		default:
			// leave sprite as zero
			break;
		}
		
		// configure sprite size, based on type and direction
		if (game.players[which].getType() == 18) {
			// Type 18 mirrors by game.ready: player 0 when ready, every other one when not ready.
			// Other types mirror for directions 3, 4 and 6.
			sprites[which].reset(game.players[which].getType(),							// mode
					dir,																// direction
					frameImages[game.players[which].colorIndex][task], 					// image
					frameSizes[task][0] * frameSizes[task][1],							// frames
					which == 0? game.ready : !game.ready);								// mirrored
		} else {
			sprites[which].reset(game.players[which].getType(),							// mode
					dir,																// direction
					frameImages[game.players[which].colorIndex][task], 					// image
					frameSizes[task][0] * frameSizes[task][1],							// frames
					front);																// mirrored
		}
		
		// set frame slot order
		sprites[which].setFrameOrder(slotIndices[sprite]);
		
		// update sprite
		sprites[which].setCoordinate(
				0,																		// field
				scaleCoord(0, game.players[which].position) - sprites[which].getHeight() / 2	// coordinate
					- viewCoord(0)														// hscroll
			);
		// Field 0 centers on x by half the sprite height. Field 1 keeps the unscrolled height,
		// which drawSprite uses to hide objects below the pitch. Field 2 bottom-anchors on z by
		// the sprite width. In this class getHeight is the horizontal extent and getWidth the
		// vertical one.
		sprites[which].setCoordinate(
				1,																		// field
				scaleCoord(1, game.players[which].position)								// coordinate
			);
		sprites[which].setCoordinate(
				2,																		// field
				scaleCoord(2, game.players[which].position)								// coordinate
					- sprites[which].getWidth()											// player length
					- viewCoord(1)														// vscroll
			);
	}	// end setupSprite()
	
	// step next frame of highlight-drawing effect, based on size-limit
	public final void stepHighlight(int size, int index) {
		// Index -1 leaves size and color untouched. Otherwise the index picks both the growth step
		// and the color sequence, so it must be valid for highlightSteps (0 to 5) and
		// Match.highlightColors.
		if (index != -1) {
			// step next size
			if (highlightSize < highlightRange[1]				// size-limit maximum
					&& highlightSize >= highlightRange[0]) {	// size-limit minimum
				// increment highlight size
				highlightSize += highlightSteps[index];
			} else {
				// Size climbs from 14 by the chosen step and resets to 14 once it is at or past
				// 19. With step 2 it runs 14, 16, 18, 20, then 14, so one frame is drawn past the
				// upper bound.
				highlightSize = highlightRange[0];
			}
			
			// set size index to array
			for (int i = 0; i < Match.highlightColors[index].length; i++) {
				// set color based on size and current index
				if (highlightSize - highlightRange[0]
						<= (highlightRange[1] - highlightRange[0])
						* (i + 1) / Match.highlightColors[index].length) {
					// Band i is chosen when the offset from 14 is at most 5*(i+1)/n for n colors.
					// With n = 3 the limits are 1, 3 and 5, so offset 2 picks the second color. An
					// offset past 5 (size 20) matches no band and the previous color stays.
					highlightColor =
							Match.highlightColors[index][i];
					return;
				}
			}
		}
	}	// end stepHighlight()
	
	// method for translating game coordinates to screen coordinates and returning new object
	public final int[] scaleCoords(int[] coords) {
		// Integer division truncates toward zero, so with tile 20 both 19 and -19 map to 0 and 45
		// maps to 2. A new array is returned on each call.
		return new int[] {
				coords[0] / tileSizes[0],		// x-coordinate
				coords[1] / tileSizes[1],		// y-coordinate
				coords[2] / tileSizes[2]		// z-coordinate
			};
	}	// end scaleCoords()	
	
	// method for translating a game coordinates to screen coordinates and returning result
	public final int scaleCoord(int which, int[] coords) {
		// Same truncating division for one axis, without allocating.
		return coords[which] / tileSizes[which];
	}
	
	// method for drawing board screen
	public final void draw(Graphics g) {
		// reset flag
		ballDrawn = false;
		
		// draw background, fill screen to avoid image artifacts from one frame to the next
		g.setColor(fillColors[0]);
		g.fillRect(0, 0,
				canvas.getWidth(), canvas.getHeight());
		
		// draw ball sprite first if it is behind the pitch
		if (game.ball.pos[2] < 0
				&& game.ball.mode == 4) {
			// The ball sprite is drawn once per frame. ballDrawn, cleared at the start, records
			// it, and every later chance checks it. Here it goes under everything when its z is
			// negative in mode 4.
			sprites[sprites.length - 1].draw(g);
			
			// set flag
			ballDrawn = true;
		}
		
		// draw top bar
		if (viewCoord(1) < 0) {
			// set top bar height
			int barHeight = overlayImage.height;
			
			// draw effect
			if (intersectsScreen((screenSize[0] - overlayImage.width) / 2
							- viewCoord(0),
							0
							- barHeight
							- viewCoord(1),
						overlayImage.width,						// image dimensions
						overlayImage.height)) {
				// The top bar is frame 0 and sits just above the pitch top, at minus its height.
				// It is only tried when the view is above the pitch.
				overlayImage.setFrame(0);
				overlayImage.setPosition(
						(screenSize[0] - overlayImage.width) / 2
						- viewCoord(0),
						0
						- barHeight
						- viewCoord(1));
				
				overlayImage.draw(g);
			}
		}	// end if showing top bar
		
		// draw pitch border
		g.setColor(0xffffff);
		// Borders are 3 units thick along the edges of screenSize, which is the world size divided
		// by 20. For example, 4800 by 9000 gives 240 by 450.
		fillClipped(g,
				- viewCoord(0),						// x
				- viewCoord(1),						// y
				3,									// width
				screenSize[1]);						// height
		fillClipped(g,
				screenSize[0] - 3 - viewCoord(0),	// x
				- viewCoord(1),						// y
				3,									// width
				screenSize[1]);						// height
		fillClipped(g,
				- viewCoord(0),						// x
				- viewCoord(1),						// y
				screenSize[0],						// width
				3);									// height
		fillClipped(g,
				- viewCoord(0),						// x
				screenSize[1] - 3 - viewCoord(1),	// y
				screenSize[0],						// width
				3);									// height
		// Starting at half height minus 1 centers the 3-unit line on the midline, e.g. rows 224 to
		// 226 for height 450.
		fillClipped(g,
				- viewCoord(0),						// x
				screenSize[1] / 2 - 1 - viewCoord(1), // y
				screenSize[0],						// width
				3);									// height
		
		// draw boxes, top
		drawGridLines(g,
				screenSize[0] * 3/8,				// x1
				screenSize[0] * 5/8,				// x2
				1,									// y1
				screenSize[1] / 20 - 1,				// y2
				screenSize[0] / 4,					// width
				screenSize[1] / 20					// height
			);
		// bottom
		drawGridLines(g,
				screenSize[0] * 3/8,				// x1
				screenSize[0] * 5/8,				// x2
				screenSize[1] - screenSize[1] / 20 - 1,	// y1
				screenSize[1] - screenSize[1] / 20 - 1, // y2
				screenSize[0] / 4,					// width
				screenSize[1] / 20					// height
			);
		// outer boxes
		drawGridLines(g,
				screenSize[0] * 9/40,					// x1
				screenSize[0] * 31/40,					// x2
				1,										// y1
				screenSize[1] * 3/20 - 1,				// y2
				screenSize[0] * 11/20,					// width
				screenSize[1] * 3/20					// height
			);
		// For a 240 by 450 pitch, the inner boxes span x 90 to 150 (width 60) and are 22 deep. The
		// outer boxes span 54 to 186 (width 132) and are 67 deep. Width equals x2 - x1 so the wall
		// meets both sides.
		drawGridLines(g,
				screenSize[0] * 9/40,					// x1
				screenSize[0] * 31/40,					// x2
				screenSize[1] - screenSize[1] * 3/20 - 1,	// y1
				screenSize[1] - screenSize[1] * 3/20 - 1, 	// y2
				screenSize[0] * 11/20,					// width
				screenSize[1] * 3/20					// height
			);
		
		// draw arcs at the boxes, if they show on screen
		if (viewCoord(0) + canvas.getWidth() >= screenSize[0] * 3/8 - 1
				&& viewCoord(0) < screenSize[0] * 5/8 + 1) {
			// top arc
			if (viewCoord(1) + canvas.getHeight() >= screenSize[1] * 9/60 - 1
					&& viewCoord(1) < screenSize[1] * 11/60 + 1) {
				for (int i = -1; i < 1; i++) {
					// Two passes one pixel apart thicken the line. MIDP angles run
					// counter-clockwise from 3 o'clock, so 217 plus 106 covers the lower part of
					// the ellipse and 37 plus 106 the upper part.
					g.drawArc(
							screenSize[0] / 2 - screenSize[0] / 8 - viewCoord(0),	// x
							screenSize[1] / 60 - viewCoord(1) - i,					// y
							(screenSize[0] / 8) * 2,								// width
							(screenSize[1] / 12) * 2,								// height
							217,													// start-angle
							106														// arc-angle
						);
				}
			}
			// bottom arc
			else if (viewCoord(1) + canvas.getHeight() >= screenSize[1] * 49/60 - 1
					&& viewCoord(1) < screenSize[1] * 51/60 + 1) {
				for (int i = -1; i < 1; i++) {
					g.drawArc(
							screenSize[0] / 2 - screenSize[0] / 8 - viewCoord(0) - i,	// x
							screenSize[1] * 49/60 - viewCoord(1) - i,				// y
							(screenSize[0] / 8 + i) * 2,							// width
							(screenSize[1] / 12 + i) * 2,							// height
							37,														// start-angle
							106														// arc-angle
						);
				}
			}
		}	// end if drawing
			
		// draw spots
		if (viewCoord(0) + canvas.getWidth() >= screenSize[0] / 2 - 3
				&& viewCoord(0) < screenSize[0] / 2 + 3) {
			// draw top spot
			if (viewCoord(1) + canvas.getHeight() >= screenSize[1] / 10 - 3
					&& viewCoord(1) < screenSize[1] / 10 + 3) {
				g.fillArc(screenSize[0] / 2 - 3 - viewCoord(0),			//  x
						(screenSize[1] / 10) - 3 - viewCoord(1),		// y
						6, 6,
						0, 360);
			}
			// draw bottom spot
			if (viewCoord(1) + canvas.getHeight() >= screenSize[1] * 9/10 - 3
					&& viewCoord(1) < screenSize[1] * 9/10 + 3) {
				g.fillArc(screenSize[0] / 2 - 3 - viewCoord(0),			//  x
						(screenSize[1] * 9/10) - 3 - viewCoord(1),		// y
						6, 6,
						0, 360);
			}
		}	// end if drawing spots
		
		// draw center circle
		if (viewCoord(1) + canvas.getHeight() >= screenSize[1] / 2
					- screenSize[1] / 12 - 1
				&& viewCoord(1) < screenSize[1] / 2 
					+ screenSize[1] / 12 + 1
				&& viewCoord(0) + canvas.getWidth() >= screenSize[0] / 2
					- screenSize[0] / 8 - 1
				&& viewCoord(0) < screenSize[0] / 2 
					+ screenSize[0] / 8 + 1) {
			// Three rings, each one pixel larger on every side, make a 3-pixel outline.
			for (int i = 0; i < 3; i++) {
				g.drawArc(
						screenSize[0] / 2 - screenSize[0] / 8 - viewCoord(0) - i,	// x
						screenSize[1] / 2 - screenSize[1] / 12 - viewCoord(1) - i,	// y
						(screenSize[0] / 8 + i) * 2,							// width
						(screenSize[1] / 12 + i) * 2,							// height
						0,														// start-angle
						360														// arc-angle
					);
			}
		}
		
		// draw pitch corner roundings
		// top-left corner
		if (viewCoord(1) + canvas.getHeight() >= 0
				&& viewCoord(1) < screenSize[1] / 90 + 1
				&& viewCoord(0) + canvas.getWidth() >= 0
				&& viewCoord(0) < screenSize[0] / 60 + 1) {
			for (int i = 0; i < 3; i++) {
				// 270 plus 90 is the lower-right quarter, which bends into the pitch at this
				// corner. Each corner uses the quarter facing inward.
				g.drawArc(
						0 - screenSize[0] / 60 - viewCoord(0) - i + 1,				// x
						- screenSize[1] / 90 - viewCoord(1) - i + 1,			// y
						(screenSize[0] / 60 + i) * 2,							// width
						(screenSize[1] / 90 + i) * 2,							// height
						270,													// start-angle
						90														// arc-angle
					);
			}
		}	// end if drawing corner
		
		// top-right corner
		if (viewCoord(1) + canvas.getHeight() >= 0
				&& viewCoord(1) < screenSize[1] / 90 + 1
				&& viewCoord(0) + canvas.getWidth() >= screenSize[0] - screenSize[0] / 60 - 1
				&& viewCoord(0) < screenSize[0]) {
			for (int i = 0; i < 3; i++) {
				g.drawArc(
						screenSize[0] - screenSize[0] / 60 - viewCoord(0) - i - 1,	// x
						- screenSize[1] / 90 - viewCoord(1) - i + 1,			// y
						(screenSize[0] / 60 + i) * 2,							// width
						(screenSize[1] / 90 + i) * 2,							// height
						180,													// start-angle
						90														// arc-angle
					);
			}
		}	// end if drawing corner
		
		// bottom-right corner
		if (viewCoord(1) + canvas.getHeight() >= screenSize[1] - screenSize[1] / 90 - 1
				&& viewCoord(1) < screenSize[1]
				&& viewCoord(0) + canvas.getWidth() >= screenSize[0] - screenSize[0] / 60 - 1
				&& viewCoord(0) < screenSize[0]) {
			for (int i = 0; i < 3; i++) {
				g.drawArc(
						screenSize[0] - screenSize[0] / 60 - viewCoord(0) - i - 1,	// x
						screenSize[1] - screenSize[1] / 90 - viewCoord(1) - i - 1,	// y
						(screenSize[0] / 60 + i) * 2,							// width
						(screenSize[1] / 90 + i) * 2,							// height
						90,														// start-angle
						90														// arc-angle
					);
			}
		}	// end if drawing corner
		
		// bottom-left corner
		if (viewCoord(1) + canvas.getHeight() >= screenSize[1] - screenSize[1] / 90 - 1
				&& viewCoord(1) < screenSize[1]
				&& viewCoord(0) + canvas.getWidth() >= 0
				&& viewCoord(0) < screenSize[0] / 60 + 1) {
			for (int i = 0; i < 3; i++) {
				g.drawArc(
						- screenSize[0] / 60 - viewCoord(0) - i + 1,			// x
						screenSize[1] - screenSize[1] / 90 - viewCoord(1) - i - 1,	// y
						(screenSize[0] / 60 + i) * 2,							// width
						(screenSize[1] / 90 + i) * 2,							// height
						0,														// start-angle
						90														// arc-angle
					);
			}
		}	// end if drawing corner
		
		// draw player highlight
		if (game.players[0].position[1] >= 0) {
			// set highlight color
			g.setColor(highlightColor);
			
			// draw highlight under player
			g.fillArc(sprites[0].getAnchorPoint()[0] - highlightSize / 2,	// x-
					sprites[0].getAnchorPoint()[1] - highlightSize / 4,		// y-
					highlightSize,											// width
					highlightSize / 2,										// height
					0, 360);
		}	// end if drawing player highlight
		
		// draw focus player highlight
		if (game.focusPlayer > 0
				&& game.players[game.focusPlayer].position[1] >= 0) {
			// set highlight color to the last color of the last sequence
			g.setColor(Match.highlightColors[Match.highlightColors.length - 1]
					[Match.highlightColors[Match.highlightColors.length - 1].length - 1]);
			
			// draw highlight under player
			g.fillArc(sprites[game.focusPlayer].getAnchorPoint()[0]
						- (highlightRange[0] + (highlightRange[1] - highlightRange[0]) / 2) / 2,	// x-
					sprites[game.focusPlayer].getAnchorPoint()[1]
						- (highlightRange[0] + (highlightRange[1] - highlightRange[0]) / 2) / 4,	// y-
					highlightRange[0] + (highlightRange[1] - highlightRange[0]) / 2,				// width
					(highlightRange[0] + (highlightRange[1] - highlightRange[0]) / 2) / 2,		// height
					0, 360);
		}	// end if drawing focus player highlight

		// draw ball sprite if it is behind the side 1 goalkeeper
		if (!ballDrawn
				&& game.ball.pos[2] < game.getKeeper(1).position[2]) {
			// Each chance draws the ball just before the first object whose z exceeds its own.
			sprites[sprites.length - 1].draw(g);
			
			// set flag
			ballDrawn = true;
		}
		
		// draw side 1 goalkeeper before the players
		if (activeSide == 1) {
			// Side 1's keeper (sprite 21) goes under the players and side 0's (sprite 20) over
			// them. Only the active side's keeper was updated this frame.
			drawSprite(g, sprites[sprites.length - 2],
					sprites.length - 2 == 0);
		}
		
		// draw player sprites in drawing order
		for (int i = 0; i < game.drawOrder.length; i++) {
			
			// draw ball sprite if it is behind this player
			if (!ballDrawn
					&& game.ball.pos[2] < game.players[game.drawOrder[i]].position[2]) {
				sprites[sprites.length - 1].draw(g);
				
				// set flag
				ballDrawn = true;
			}
			
			// drawOrder sets the player layering. Its entries index both game.players and sprites,
			// so they must be player indices 0 to 19.
			drawSprite(g, sprites[game.drawOrder[i]], game.drawOrder[i] == 0);
			
		}
		
		// draw ball sprite if it is behind the side 0 goalkeeper
		if (!ballDrawn
				&& game.ball.pos[2] <= game.getKeeper(0).position[2]) {
			// This test uses <=, unlike the strict tests before it, so an equal z still puts the
			// ball under side 0's keeper.
			sprites[sprites.length - 1].draw(g);
			
			// set flag
			ballDrawn = true;
		}
		
		// draw side 0 goalkeeper after the players
		if (activeSide == 0) {
			drawSprite(g, sprites[sprites.length - 3],
					sprites.length - 3 == 0);
		}
		
		// draw ball sprite if not in mode 4
		if (!ballDrawn
				&& game.ball.mode != 4) {
			sprites[sprites.length - 1].draw(g);
			
			// set flag
			ballDrawn = true;
		}
		
		// draw bottom bar
		if (viewCoord(1) + canvas.getHeight() > screenSize[1] - 50) {
			// set bottom bar position
			int barHeight = screenSize[1];
			
			// draw effect
			if (intersectsScreen((screenSize[0] - overlayImage.width) / 2
							- viewCoord(0),
							barHeight
							- 50
							- viewCoord(1),
						overlayImage.width,						// image dimensions
						overlayImage.height)) {
				// The bottom bar is frame 1 and starts 50 units above the pitch's bottom edge, so
				// it overlaps the last 50 units.
				overlayImage.setFrame(1);
				overlayImage.setPosition(
						(screenSize[0] - overlayImage.width) / 2
						- viewCoord(0),
						barHeight
						- 50
						- viewCoord(1));
				
				overlayImage.draw(g);
			}
		}	// end if showing bottom bar
		
		// draw ball sprite anyway if it hasn't been drawn
		if (!ballDrawn) {
			// Fallback so the ball appears even when no earlier test matched.
			sprites[sprites.length - 1].draw(g);
		}
	}	// end draw()
	
	// returns self
	public final BoardScreen getSelf() {
		return this;
	}	// end getSelf()
	
	// fillRect clipped to screen, without converting to viewpoint coordinates
	private void fillClipped(Graphics g,
			int x, int y, int width, int height) {
		
		// X-axis
		// see if left bounds are off screen and adjust width and x-position
		if (x < 0) {
				// Only the part inside the canvas is kept. A rect fully off one side ends at zero
				// or negative size and draws nothing, e.g. x -5 with width 3 leaves width -2.
				width += x;
				x = 0;
		}
		// see if right bounds are off screen and adjust width
		if (x + width > canvas.getWidth()) {
			width = canvas.getWidth() - x;
		}
		// see if no need to draw
		if (width <= 0) {
			return;
		}

		// Y-axis
		// see if top bounds are off screen and adjust height and y-position
		if (y < 0) {
			height += y;
			y = 0;
		}
		// see if bottom bounds are off screen and adjust height
		if (y + height > canvas.getHeight()) {
			height = canvas.getHeight() - y;
		}
		// see if no need to draw
		if (height <= 0) {
			return;
		}
		
		// draw rectangle
		g.fillRect(x, y,
				width, height);
	}	// end fillClipped()
	
	// draws two sides and a wall of a box, clipped to screen
	private void drawGridLines(Graphics g, int x1, int x2, int y1, int y2, int width, int height) {
		// left side
		fillClipped(g,
				x1 - 1 - viewCoord(0),				// x-
				y1 - viewCoord(1),					// y-
				3,									// width
				height + 1);						// height
		// wall
		fillClipped(g,
				x1 - viewCoord(0),					// x-
				y2 - viewCoord(1),					// y-
				width,								// width
				3);									// height
		// right side
		fillClipped(g,
				x2 - 1 - viewCoord(0),				// x-
				y1 - viewCoord(1),					// y-
				3,									// width
				height + 1);						// height
		
	}	// end drawGridLines()
	
	// method for loading sprite images for sprites
	private void loadImages() {
		// load main, set-based sprite images
		frameImages = new SpriteImage[game.kitColors.length][spriteKeys.length];
		
		// sequence thru look-up keys
		for (int i = 0; i < spriteKeys.length; i++) {
			// sequence thru color palettes
			for (int j = 0; j < game.kitColors.length; j++) {
				// load images per-key, per-palette
				frameImages[j][i] = canvas.loadBoardWithCrc(
						spriteKeys[i],
						frameSizes[i][0],
						frameSizes[i][1],
						game.kitColors[j]);
			}
		}
		
		// load alternate, set-based sprite images
		keeperImages = new SpriteImage[game.keeperColors.length][keeperKeys.length];
		
		// sequence thru look-up keys
		for (int i = 0; i < keeperKeys.length; i++) {
			// sequence thru color palettes
			for (int j = 0; j < game.keeperColors.length; j++) {
				// load images per-key, per-palette
				keeperImages[j][i] = canvas.loadBoardWithCrc(
						keeperKeys[i],
						altFrameSizes[i][0],
						altFrameSizes[i][1],
						game.keeperColors[j]);
			}
		}
		
		// load main ball sprite
		ballImage = canvas.loadBoard("i",
				ballImageSize[0],
				ballImageSize[1]);
		
		// load overlay sprite image
		overlayImage = canvas.loadBoard("h",
				1,							// cols
				2							// rows: top bar, bottom bar
			);
	}	// end loadImages()
	
	// method for drawing sprite-sized object, provided it's in view area
	private void drawSprite(Graphics g, FrameAnimation object, boolean checkHide) {
		// intersects screen method returns if object is in view area,
		if (intersectsScreen(object.getCoordinate(0),				// x-
						object.getCoordinate(2),					// y-
						object.getHeight(),						// width
						object.getWidth())) {					// height		
			// draw object if not below the pitch
			if (object.getCoordinate(1) >= 0) {
				// Negative field 1 means below the pitch, so the sprite is skipped even when it is
				// on screen.
				object.draw(g);
			}
		}
	}	// end drawSprite()
	
	// method for testing if an object in the game field intersects the screen
	private boolean intersectsScreen(int x, int y, int width, int height) {
		// X-axis
		// see if left bounds are off screen and adjust width and x-position
		if (x < 0) {
			// Same clipping as fillClipped, used as a visibility test. It expects coordinates
			// already offset by the view.
			width += x;
			x = 0;
		}
		// see if right bounds are off screen and adjust and width
		if (x + width > canvas.getWidth()) {
			width = canvas.getWidth() - x;
		}
		// see if no need to draw
		if (width <= 0) {
			return false;
		}

		// Y-axis
		// see if top bounds are off screen and adjust height and y-position
		if (y < 0) {
			height += y;
			y = 0;
		}
		// see if bottom bounds are off screen and adjust height
		if (y + height > canvas.getHeight()) {
			height = canvas.getHeight() - y;
		}
		// see if no need to draw
		if (height <= 0) {
			return false;
		}

		return true;	// (object width and height fall inside screen area)
	}	// end intersectsScreen()
	
	// repositioning world scroll - i.e., camera
	public final void setScroll(int h, int v) {
		// This is where the view position appears on the canvas; viewCoord subtracts it.
		scrollOffset[0] = h;
		scrollOffset[1] = v;
	}	// end setScroll()
	
	// method for moving top-level position
	public final void stepMove() {
		switch (moveState) {
		// The snap window uses the previous step's velocity as tolerance on x and z only; y is not
		// tested. Velocity starts at zero, and with strict comparisons a zero window is empty, so
		// the first step always moves instead of snapping.
		case 1:
			// see if another target is pending
			if (pendingTarget != null) {
				// set target-position
				targetPosition = scaleCoords(
						pendingTarget);
				
				// overlay for height-map
				targetPosition[2] -= targetPosition[1];
			}
			
			// test immediate threshold with velocity
			if (position[0] + velocity[0] > targetPosition[0]
					&& position[0] - velocity[0] < targetPosition[0]
					&& position[2] + velocity[2] > targetPosition[2]
					&& position[2] - velocity[2] < targetPosition[2]) {
				
				// see if another target is pending
				if (pendingTarget != null) {
					// set to follow state
					moveState = 3;
					
					// hard-set position
					System.arraycopy(targetPosition, 0,
							position, 0, position.length);
					
					// don't do anything else
					return;
				}	// end if a change is pending
				
				// stop state
				moveState = 0;
				
				// hard-set position
				System.arraycopy(targetPosition, 0,
						position, 0, position.length);
				
				return;
			}	// end if near target pos
			
			// otherwise, continue moving
			velocity[2] = moveSpeed;
			// scale horizontal velocity to the slope of the path
			if (targetPosition[2] != position[2]) {
				// Horizontal speed follows the path slope so both axes arrive together. With
				// moveSpeed 30, dx 60 and dz 20 it is 30*60/20 = 90. Multiplying before dividing
				// keeps integer precision. The abs is needed because the comparisons below choose
				// the sign. The else branch keeps the divisor from being zero.
				velocity[0] = Math.abs(velocity[2]
						* (targetPosition[0] - position[0])
						/ (targetPosition[2] - position[2]));
			} else {
				// or move by original velocity
				velocity[0] = moveSpeed;
			}
			
			// update horizontal position
			if (position[0] + velocity[0] <= targetPosition[0]) {
				position[0] += velocity[0];
			}
			// see if x-position is right of target destination
			else if (position[0] - velocity[0] >= targetPosition[0]) {
				position[0] -= velocity[0];
			}
			// finally, lock-on to target position
			else {
				position[0] = targetPosition[0];
			}
			
			
			// update vertical position
			if (position[2] + velocity[2] <= targetPosition[2]) {
				position[2] += velocity[2];
			}
			// see if z-position is past target destination
			else if (position[2] - velocity[2] >= targetPosition[2]) {
				position[2] -= velocity[2];
			}
			// finally, lock-on to target position
			else {
				position[2] = targetPosition[2];
			}
			
			break;
			
		// pendingTarget must be non-null in this state because scaleCoords reads it. A new array
		// replaces position on every call. Subtracting height lowers z, e.g. z 100 with height 10
		// becomes 90, so a raised point draws higher.
		case 3:
			// set position from game coordinates to world coordinates
			position = scaleCoords(
					pendingTarget);				// (hard-set)
			
			// overlay for height-map
			position[2] -= position[1];
			
			break;
			
		default:
			break;
		}
	}	// end stepMove()
	
	// methods for setting top-level position
	public final void moveTo(int[] dest) {
		// set move-state
		moveState = 1;
		
		// reset any pending place
		pendingTarget = null;
		
		// set target-position
		targetPosition = scaleCoords(
				dest);
		
		// overlay for height-map
		targetPosition[2] -= targetPosition[1];
	}	// end moveTo()
	/**
	 * State 2 is left alone by stepMove, so the position stays fixed. The pending target is
	 * dropped so nothing pulls the view away again.
	 */
	public final void setPosition(int[] pos) {
		// set move-state
		moveState = 2;
		
		// reset any pending place
		pendingTarget = null;
		
		// set position
		position = scaleCoords(
				pos);
		
		// overlay for height-map
		position[2] -= position[1];
	}	// end setPosition()
	
	// methods for setting pending target place
	public final void setPendingTarget(int[] next, boolean autoStep) {
		// set pending place
		pendingTarget = next;
		
		// set move-state
		if (autoStep) {
			// set to follow state
			moveState = 3;
		} else {
			// set to step state
			moveState = 1;
		}
	}	// end setPendingTarget()
	
	// method for getting view coordinate, relative to buffer position and scroll position
	public final int viewCoord(int plane) {
		// Plane 0 reads position[0] (x) and plane 1 reads position[2] (z, already lowered by
		// height), so the y entry never scrolls. A world point equal to position lands at the
		// scroll offset on screen. For example, position 300 with scroll 120 gives view 180, so
		// 300 draws at 120.
		return position[plane * 2]
				- scrollOffset[plane];
	}	// end viewCoord()

}	// end BoardScreen class
