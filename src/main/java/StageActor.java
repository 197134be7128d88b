/*
 * Runs one stage unit from the GameCanvas tables. The constructor reads the unit's health, warm-up
 * time, movement script, sprites and spawn slots for its id. update runs once per tick: it counts
 * the warm-up, fires shots from the slots in [rangeStart, rangeEnd), steps the movement script,
 * and runs the boss phase machine for ids 27, 28, 29, 33, 3 and 30. It also sets solid and frozen
 * from screen visibility. Every phase change calls resetPhase to choose new slots, and each
 * health-threshold change also calls restartSprite to replay the effect. render draws the unit,
 * renderProgressBar draws the boss health bar once loadBarImages has run, and release frees the
 * resources.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Map actors/enemies — stage direction, enemy generation, boss state machines. */
public final class StageActor extends SteerableSprite {
	boolean killed;
	/**
	 * When true, updateFacing leaves sequences alone, update runs the per-id phase machine, render
	 * draws per id, and leaving the screen does not freeze the unit.
	 */
	boolean boss;
	/**
	 * Set once the warm-up count is reached; until then no slot counts or spawns.
	 */
	boolean ready;
	int health;
	int maxHealth;

	/* one spawn timer, counter and use count per spawn slot */
	private int[] slotTimers;
	private int[] slotCounters;
	private int[] slotUses;
	/**
	 * Half-open range of spawn slots active in the current phase; equal bounds such as 0..0 mean
	 * the phase spawns nothing.
	 */
	private int rangeStart;
	private int rangeEnd;
	private int animIndex;
	private int frameIndex;
	/**
	 * Ticks left before the next script step; a step with delay 2 lasts three ticks.
	 */
	private int frameDelay;
	private int waitCounter;
	/**
	 * Non-looping effect sprite played when the unit is destroyed and after phase transitions.
	 */
	private Sprite mainSprite;

	private boolean animating;
	/**
	 * Per-id counters whose size and meaning depend on id and phase; unused for id 28.
	 */
	private int[] stateData;
	boolean moving;
	private int phase;
	int variant;

	/* effect sprite is played once after a phase transition */
	private boolean effectPending;

	/* side sprite for ids 27 and 33, and the progress bar images */
	private Sprite extraSprite;
	private Image[] barImages;

	/**
	 * Set when the movement script first runs past its end; id 33 waits for it before its first
	 * sideways move.
	 */
	private boolean looped;

	public StageActor(int id) {
		kind = id;

		// Both start at the table's full value. Every phase threshold below compares health
		// against a fraction of maxHealth.
		maxHealth = health = Integer.parseInt(GameCanvas.unitTable[id][0]);

		// One spawn slot per entry in the unit's shotRows row.
		int count = GameCanvas.shotRows[id].length;
		slotTimers = new int[count];
		slotCounters = new int[count];
		slotUses = new int[count];

		turnStep = 5;
		// The low 24 bits of field 11 choose the row of the scriptDx, scriptDy and scriptDelays
		// tables.
		animIndex = Integer.parseInt(GameCanvas.unitTable[id][11]) & 0xffffff;
		dx = GameCanvas.scriptDx[animIndex][frameIndex];
		dy = GameCanvas.scriptDy[animIndex][frameIndex];
		frameDelay = GameCanvas.scriptDelays[animIndex][frameIndex];
		variant = Integer.parseInt(GameCanvas.unitTable[id][10]);

		/* field 7 selects the effect sprite, field 8 the body sprite */
		int sprite0 = Integer.parseInt(GameCanvas.spriteTable[Integer.parseInt(GameCanvas.unitTable[id][7]) & 0xffffff][1]);
		// In spriteTable, column 1 holds the sprite id and column 0 the image id of the same
		// entry.
		int image0 = Integer.parseInt(GameCanvas.spriteTable[Integer.parseInt(GameCanvas.unitTable[id][7]) & 0xffffff][0]);
		mainSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(sprite0) + ".sprite"),
				GameCanvas.loadImage("/png/" + GameCanvas.toHex(image0) + ".png"));
		// With looping off, finished turns true after a single playthrough, which render relies on
		// to stop the effect.
		mainSprite.setLooped(false);
		mainSprite.setSequence(Integer.parseInt(GameCanvas.unitTable[id][9]));

		int sprite1 = Integer.parseInt(GameCanvas.spriteTable[Integer.parseInt(GameCanvas.unitTable[id][8]) & 0xffffff][1]);
		int image1 = Integer.parseInt(GameCanvas.spriteTable[Integer.parseInt(GameCanvas.unitTable[id][8]) & 0xffffff][0]);
		sprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(sprite1) + ".sprite"),
				GameCanvas.loadImage("/png/" + GameCanvas.toHex(image1) + ".png"));
		// Sets the first sequence from the first script step's dx and dy; the switch below then
		// overrides it for boss ids.
		updateFacing();

		/* ids 27 and 33 load an extra side sprite */
		if (kind == 27 || kind == 33) {
			extraSprite = new Sprite(GameCanvas.loadSprite("/sprite/" + GameCanvas.toHex(218103809) + ".sprite"),
					GameCanvas.loadImage("/png/" + GameCanvas.toHex(201326596) + ".png"));
		}

		// Starts with every slot active; resetPhase narrows the range only for the listed boss
		// ids.
		rangeStart = 0;
		rangeEnd = slotCounters.length;
		animating = true;

		// resetPhase zeroes every slot counter, so the fill from shotPauses must come after it. That
		// lets each slot's first spawn skip the counter wait.
		resetPhase();

		// Boss ids get their opening sequence and a stateData array sized for their phase
		// counters.
		switch (kind) {
		case 27:
			sprite.setSequence(0);
			stateData = new int[2];
			break;
		case 29:
			sprite.setSequence(0);
			stateData = new int[1];
			break;
		case 33:
			sprite.setSequence(0);
			stateData = new int[1];
			moving = true;
			break;
		case 3:
		case 30:
			sprite.setSequence(7);
			break;
		case 28:
			sprite.setSequence(0);
			break;
		}

		/* slot counters start from the unit's table values */
		for (int i = 0; i < slotCounters.length; i++) {
			slotCounters[i] = GameCanvas.shotPauses[id][i];
		}
	}

	public final void loadBarImages() {
		barImages = new Image[3];
		barImages[0] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212672) + ".png");
		barImages[1] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212673) + ".png");
		barImages[2] = GameCanvas.loadImage("/png/" + GameCanvas.toHex(285212674) + ".png");
	}

	/**
	 * Picks the slot range for the current phase of a boss id; other ids keep their range, so id
	 * 27 in phase 1 uses slots 5..8.
	 */
	private void resetPhase() {
		switch (kind) {
		case 27:
			switch (phase) {
			case 0:
				rangeStart = 0;
				rangeEnd = 5;
				break;
			case 1:
				rangeStart = 5;
				rangeEnd = 9;
				break;
			case 2:
				rangeStart = 0;
				rangeEnd = 0;
				break;
			case 3:
				rangeStart = 9;
				rangeEnd = 12;
				break;
			}
			break;
		case 29:
			switch (phase) {
			case 0:
				rangeStart = 0;
				rangeEnd = 3;
				break;
			case 1:
				rangeStart = 3;
				rangeEnd = 6;
				break;
			case 2:
				rangeStart = 6;
				rangeEnd = 9;
				break;
			}
			break;
		case 33:
			switch (phase) {
			case 0:
			case 2:
			case 4:
				rangeStart = 0;
				rangeEnd = 0;
				break;
			case 1:
				rangeStart = 0;
				rangeEnd = 3;
				break;
			case 3:
				rangeStart = 3;
				rangeEnd = 6;
				break;
			case 5:
				rangeStart = 6;
				rangeEnd = 9;
				break;
			}
			break;
		case 3:
		case 30:
			switch (phase) {
			case 0:
				rangeStart = 0;
				rangeEnd = 3;
				break;
			case 1:
			case 3:
				rangeStart = 0;
				rangeEnd = 0;
				break;
			case 2:
				rangeStart = 3;
				rangeEnd = 4;
				break;
			case 4:
				rangeStart = 4;
				rangeEnd = 9;
				break;
			}
			break;
		case 28:
			switch (phase) {
			case 0:
				rangeStart = 0;
				rangeEnd = 6;
				break;
			case 1:
				rangeStart = 6;
				rangeEnd = 8;
				break;
			case 2:
				rangeStart = 8;
				rangeEnd = 10;
				break;
			}
			break;
		}

		// Because counters are cleared here, after a phase change each slot counts up its full
		// shotPauses value before its first spawn.
		for (int i = 0; i < slotCounters.length; i++) {
			slotTimers[i] = 0;
			slotCounters[i] = 0;
		}
	}

	private void updateFacing() {
		// Boss units set their own sequences in update and render, so stage motion must not
		// overwrite them.
		if (boss) {
			return;
		}

		/* neutral sequence unless stage motion has a strong cardinal bias */
		sprite.setSequence(0);
		// Horizontal motion wins: dx -5 gives sequence 4, while dx 2 with dy 6 gives sequence 1;
		// smaller moves keep sequence 0.
		if (Math.abs(dx) >= 4) {
			if (dx > 0) {
				sprite.setSequence(3);
				return;
			}
			sprite.setSequence(4);
			return;
		}

		if (Math.abs(dy) >= 4) {
			if (dy > 0) {
				sprite.setSequence(1);
			} else {
				sprite.setSequence(2);
			}
		}
	}

	public final void update() {
		// Frozen or destroyed units neither spawn, move nor change phase.
		if (frozen || destroyed) {
			return;
		}

		if (solid) {
			if (ready) {
				for (int i = rangeStart; i < rangeEnd; i++) {
					// A slot first counts up to its shotPauses value, then waits its interval, then
					// spawns. After the field-9 number of spawns it drops back to counting from
					// zero.
					if (slotCounters[i] >= GameCanvas.shotPauses[kind][i]) {
						/* spawner entry must wait for its authored interval */
						if (slotTimers[i] >= Integer.parseInt(GameCanvas.itemTable[GameCanvas.shotRows[kind][i]][6])) {
							slotTimers[i] = 0;
							// Spawn offsets are added to x and y, the same pair render
							// uses as the draw position.
							GameCanvas.fireEnemyShots(GameCanvas.shotRows[kind][i], x + GameCanvas.shotOffsetX[kind][i],
									y + GameCanvas.shotOffsetY[kind][i]);
							slotUses[i]++;
							// Field 9 of the item row is the spawn count; with interval 3 and
							// count 2 the slot spawns twice, three ticks apart, then counts up
							// from zero again.
							if (slotUses[i] >= Integer.parseInt(GameCanvas.itemTable[GameCanvas.shotRows[kind][i]][9])) {
								slotUses[i] = 0;
								slotCounters[i] = 0;
							}
						} else {
							slotTimers[i]++;
						}
					} else {
						slotCounters[i]++;
					}
				}
			} else {
				/* spawning waits until the warm-up from field 1 has passed */
				waitCounter++;
				// Field 1 of the unit row is the warm-up length in ticks.
				if (waitCounter >= Integer.parseInt(GameCanvas.unitTable[kind][1])) {
					ready = true;
				}
			}
		}

		if (animating) {
			if (frameDelay > 0) {
				frameDelay--;
			} else {
				/* frame script repeats or jumps through field 11 at its end */
				frameIndex++;
				if (frameIndex >= GameCanvas.scriptDx[animIndex].length) {
					// At the script end the next step comes from column 1 of waveTable, using the
					// same field-11 index as animIndex.
					int next = Integer.parseInt(GameCanvas.waveTable[
							Integer.parseInt(GameCanvas.unitTable[kind][11]) & 0xffffff][1]);
					if (next >= 0 && next < GameCanvas.scriptDx[animIndex].length) {
						frameIndex = next;
					} else {
						// An out-of-range jump clamps to the last step, so each later advance
						// lands on that step again and the unit keeps its final motion.
						frameIndex = GameCanvas.scriptDx[animIndex].length - 1;
					}
					looped = true;
				}

				dx = GameCanvas.scriptDx[animIndex][frameIndex];
				dy = GameCanvas.scriptDy[animIndex][frameIndex];
				frameDelay = GameCanvas.scriptDelays[animIndex][frameIndex];
				updateFacing();
			}

			move();
		}

		if (boss) {
			switch (kind) {
			case 27:
				// Cycles 0..8, which render divides by 3 to show side-sprite frames 0..2.
				stateData[0]++;
				if (stateData[0] >= 9) {
					stateData[0] = 0;
				}

				switch (phase) {
				case 0:
					// The per-unit share is divided first. With maxHealth 300, totalCount 10 and
					// waveCounts[0] 3, the threshold is 30 * 7 = 210, so the phase changes once
					// health drops below 210.
					if (health < (maxHealth / GameCanvas.totalCount) * (GameCanvas.totalCount - GameCanvas.waveCounts[0])) {
						sprite.setSequence(1);
						GameCanvas.markFinished();
						phase = 1;
						resetPhase();
						restartSprite();
					}
					break;
				case 1:
					// Integer division drops the remainder first: with maxHealth 300, totalCount
					// 10 and waveCounts[2] 4 the threshold is 30 * 4 = 120, and maxHealth 305
					// gives the same result.
					if (health < (maxHealth / GameCanvas.totalCount) * GameCanvas.waveCounts[2]) {
						sprite.setSequence(2);
						GameCanvas.markFinished();
						phase = 2;
						resetPhase();
						restartSprite();
					}
					break;
				case 2:
					// Phase 2 is timed, not driven by health: nine ticks, shown as frames 0..2,
					// then phase 3.
					stateData[1]++;
					if (stateData[1] >= 9) {
						sprite.setSequence(3);
						GameCanvas.markFinished();
						phase = 3;
						resetPhase();
						restartSprite();
						moving = false;
					}
					break;
				}
				break;
			case 28:
				switch (phase) {
				case 0:
					if (health < (maxHealth / GameCanvas.totalCount) * (GameCanvas.totalCount - GameCanvas.waveCounts[0])) {
						sprite.setSequence(1);
						GameCanvas.markFinished();
						phase = 1;
						resetPhase();
						restartSprite();
					}
					break;
				case 1:
					if (health < (maxHealth / GameCanvas.totalCount) * GameCanvas.waveCounts[2]) {
						sprite.setSequence(2);
						GameCanvas.markFinished();
						phase = 2;
						resetPhase();
						restartSprite();
					}
					break;
				}
				break;
			case 29:
				switch (phase) {
				case 0:
					stateData[0]++;
					if (stateData[0] >= 9) {
						stateData[0] = 0;
					}

					if (health < (maxHealth / GameCanvas.totalCount) * (GameCanvas.totalCount - GameCanvas.waveCounts[0])) {
						sprite.setSequence(1);
						GameCanvas.markFinished();
						phase = 1;
						resetPhase();
						restartSprite();
						stateData[0] = 0;
					}
					break;
				case 1:
					stateData[0]++;
					// Phase 1 cycles 0..212, so render shows frames 0..70; phase 2 cycles 0..197
					// for frames 0..65.
					if (stateData[0] >= 213) {
						stateData[0] = 0;
					}

					if (health < (maxHealth / GameCanvas.totalCount) * GameCanvas.waveCounts[2]) {
						sprite.setSequence(2);
						GameCanvas.markFinished();
						phase = 2;
						resetPhase();
						restartSprite();
						stateData[0] = 0;
					}
					break;
				case 2:
					stateData[0]++;
					if (stateData[0] >= 198) {
						stateData[0] = 0;
					}
					break;
				}
				break;
			case 33:
				stateData[0]++;
				if (stateData[0] >= 9) {
					stateData[0] = 0;
				}

				// Id 33 alternates moves and waits. It steps x by 4 up to 208, waits for the first
				// threshold, steps back to 32, waits for the second, steps to 120, then spawns
				// from slots 6..8.
				switch (phase) {
				case 0:
					// The first sideways move waits until the movement script has played through
					// once.
					if (looped) {
						if (x < 208) {
							x += 4;
						} else {
							phase = 1;
							moving = false;
							resetPhase();
						}
					}
					break;
				case 1:
					if (health < (maxHealth / GameCanvas.totalCount) * (GameCanvas.totalCount - GameCanvas.waveCounts[0])) {
						sprite.setSequence(1);
						GameCanvas.markFinished();
						phase = 2;
						moving = true;
						resetPhase();
						restartSprite();
					}
					break;
				case 2:
					if (x > 32) {
						x -= 4;
					} else {
						phase = 3;
						moving = false;
						resetPhase();
					}
					break;
				case 3:
					if (health < (maxHealth / GameCanvas.totalCount) * GameCanvas.waveCounts[2]) {
						sprite.setSequence(2);
						GameCanvas.markFinished();
						phase = 4;
						moving = true;
						resetPhase();
						restartSprite();
					}
					break;
				case 4:
					if (x < 120) {
						x += 4;
					} else {
						phase = 5;
						moving = false;
						resetPhase();
					}
					break;
				}
				break;
			case 3:
			case 30:
				switch (phase) {
				case 0:
					if (health < (maxHealth / GameCanvas.totalCount) * (GameCanvas.totalCount - GameCanvas.waveCounts[0])) {
						sprite.setSequence(1);
						GameCanvas.markFinished();
						phase = 1;
						// Phase 1 gets three cells: a tick count up to 8, an 80-pixel drop and the
						// y target. Stepping by 5 reaches a target 80 away exactly. Before
						// this, stateData is null for ids 3 and 30, and phase 0 never reads it.
						stateData = new int[3];
						// Render draws sequence 5 at y - stateData[1], which keeps a layer at the
						// height the unit had before the drop.
						stateData[1] = 80;
						stateData[2] = y + stateData[1];
						moving = true;
						resetPhase();
						restartSprite();
					}
					break;
				case 1:
					// For 8 ticks the counter drives the layered render frames 0..7; only then
					// does the drop start.
					if (stateData[0] < 8) {
						stateData[0]++;
					} else {
						sprite.setSequence(3);
						if (y < stateData[2]) {
							y += 5;
						} else {
							sprite.setSequence(3);
							moving = false;
							phase = 2;
							resetPhase();
						}
					}
					break;
				case 2:
					if (health < (maxHealth / GameCanvas.totalCount) * GameCanvas.waveCounts[2]) {
						sprite.setSequence(1);
						GameCanvas.markFinished();
						phase = 3;
						stateData = new int[1];
						stateData[0] = 0;
						// Undoes the 80-pixel drop made in phase 1.
						y -= 80;
						moving = true;
						resetPhase();
						restartSprite();
					}
					break;
				case 3:
					// Counts 15 ticks, which render shows as frames 0..14, before phase 4 settles
					// with sequence 6.
					if (stateData[0] < 15) {
						stateData[0]++;
					} else {
						sprite.setSequence(6);
						moving = false;
						phase = 4;
						resetPhase();
						if (kind == 3) {
							// Of the two ids sharing this machine, only id 3 sets the prompt flag.
							GameCanvas.promptPending = true;
						}
						break;
					}
					break;
				}
				break;
			}
		}

		// A unit becomes solid, and may then spawn, once it first comes on screen. Leaving the
		// screen after that freezes it unless it is a boss.
		if (!solid) {
			if (isOnScreen(x, y)) {
				solid = true;
			}
		} else if (!isOnScreen(x, y)) {
			if (!boss) {
				frozen = true;
			}
		}

		// A unit below the 320-pixel screen bottom is frozen even when it is a boss.
		if (sprite.getY() >= 320) {
			frozen = true;
		}
	}

	private void restartSprite() {
		// Clears finished and rewinds to frame 0, so render replays the effect from the start.
		effectPending = true;
		mainSprite.finished = false;
		mainSprite.setFrame(0);
	}

	public final void render(Graphics graphics) {
		/* effect sprite is drawn alone until it finishes */
		if (destroyed) {
			// A destroyed unit shows only its effect; when the effect ends the unit is frozen.
			mainSprite.reset();
			mainSprite.setPosition(x + GameCanvas.map.offsetX, y);
			mainSprite.paint(graphics);
			if (mainSprite.finished) {
				frozen = true;
				return;
			}
		} else {
			if (boss) {
				switch (kind) {
				case 27:
					switch (phase) {
					case 0:
						sprite.setSequence(0);
						sprite.setPosition(x + GameCanvas.map.offsetX, y);
						sprite.paint(graphics);
						break;
					case 1:
						sprite.setSequence(1);
						sprite.setPosition(x + GameCanvas.map.offsetX, y);
						sprite.paint(graphics);
						break;
					case 2:
						sprite.setSequence(2);
						// Nine phase-2 ticks divided by 3 give frames 0..2.
						sprite.setFrame(stateData[1] / 3);
						sprite.setPosition(x + GameCanvas.map.offsetX, y);
						sprite.paint(graphics);
						break;
					case 3:
						sprite.setSequence(3);
						sprite.setPosition(x + GameCanvas.map.offsetX, y);
						sprite.paint(graphics);
						break;
					}

					// The side sprite is drawn twice, 82 pixels to each side and 35 pixels up.
					extraSprite.setFrame(stateData[0] / 3);
					extraSprite.setPosition((x + GameCanvas.map.offsetX) - 82, y - 35);
					extraSprite.paint(graphics);
					extraSprite.setPosition((x + GameCanvas.map.offsetX) + 82, y - 35);
					extraSprite.paint(graphics);

					switch (phase) {
					case 0:
						sprite.setSequence(0);
						break;
					case 1:
						sprite.setSequence(1);
						break;
					case 2:
						sprite.setSequence(2);
						break;
					case 3:
						sprite.setSequence(3);
						break;
					}

					sprite.setPosition(x + GameCanvas.map.offsetX, y);
					break;
				case 29:
					sprite.setPosition(x + GameCanvas.map.offsetX, y);
					sprite.setFrame(stateData[0] / 3);
					sprite.paint(graphics);
					break;
				case 33:
					sprite.reset();
					sprite.setPosition(x + GameCanvas.map.offsetX, y);
					sprite.paint(graphics);

					extraSprite.setFrame(stateData[0] / 3);
					extraSprite.setPosition((x + GameCanvas.map.offsetX) - 61, y - 61);
					extraSprite.paint(graphics);
					extraSprite.setPosition((x + GameCanvas.map.offsetX) + 61, y - 61);
					extraSprite.paint(graphics);
					break;
				case 3:
				case 30:
					switch (phase) {
					case 0:
						sprite.reset();
						sprite.setPosition(x + GameCanvas.map.offsetX, y);
						sprite.paint(graphics);
						break;
					case 1:
						// During the first 8 ticks of phase 1 three layers are drawn: sequence 5
						// at the old height, sequence 4 at y, and sequence 0 at the counter's
						// frame.
						if (stateData[0] < 8) {
							sprite.setSequence(5);
							sprite.setPosition(x + GameCanvas.map.offsetX, y - stateData[1]);
							sprite.paint(graphics);

							sprite.setSequence(4);
							sprite.reset();
							sprite.setPosition(x + GameCanvas.map.offsetX, y);
							sprite.paint(graphics);

							sprite.setSequence(0);
							sprite.setFrame(stateData[0]);
							sprite.setPosition(x + GameCanvas.map.offsetX, y);
							sprite.paint(graphics);
						} else {
							sprite.reset();
							sprite.setPosition(x + GameCanvas.map.offsetX, y);
							sprite.paint(graphics);
						}
						break;
					case 3:
						sprite.setFrame(stateData[0]);
						sprite.setPosition(x + GameCanvas.map.offsetX, y);
						sprite.paint(graphics);
						break;
					case 2:
					case 4:
						sprite.reset();
						sprite.setPosition(x + GameCanvas.map.offsetX, y);
						sprite.paint(graphics);
						break;
					}
					break;
				case 28:
					sprite.setPosition(x + GameCanvas.map.offsetX, y);
					sprite.restart();
					sprite.paint(graphics);
					break;
				}
			} else {
				sprite.reset();
				sprite.setPosition(x + GameCanvas.map.offsetX, y);
				sprite.paint(graphics);
			}

			/* transition effect plays over the sprite until it finishes */
			if (effectPending) {
				mainSprite.reset();
				mainSprite.setPosition(x + GameCanvas.map.offsetX, y);
				mainSprite.paint(graphics);
				// Once the effect ends it is rewound and disabled, so it does not play again until
				// the next restartSprite.
				if (mainSprite.finished) {
					mainSprite.finished = false;
					mainSprite.setFrame(0);
					effectPending = false;
				}
			}
		}
	}

	public final void renderProgressBar(Graphics left) {
		// Draws nothing until loadBarImages has run.
		if (barImages == null) {
			return;
		}

		int sectionWidth = barImages[2].getWidth();
		int segmentSpacing = 4;
		int sectionOverlap = 2;
		// The bar width adds 4 pixels per wave and 2 per gap; with sectionWidth 120 and three
		// waves that is 120 + 12 + 4 = 136, so startX is 52.
		int totalWidth = sectionWidth + (GameCanvas.waveCounts.length * segmentSpacing)
				+ ((GameCanvas.waveCounts.length - 1) * sectionOverlap);
		int x = 0;
		int startX = (240 - totalWidth) / 2;

		for (int i = 0; i < GameCanvas.waveCounts.length; i++) {
			int segmentWidth = (sectionWidth * GameCanvas.waveCounts[i]) / GameCanvas.totalCount;
			x += segmentWidth;
			int frameMode;
			if (i == 0) {
				frameMode = 2;
			} else {
				if (i == GameCanvas.waveCounts.length - 1) {
					frameMode = 0;
				} else {
					frameMode = 1;
				}
			}

			// Segments are laid out right to left: with waveCounts {3,3,4}, totalCount 10 and the
			// sizes above, segment 0 starts at 152, segment 1 at 108 and segment 2 at 52.
			int barX = ((startX + totalWidth) - x) - (i * segmentSpacing)
					- ((i * (GameCanvas.waveCounts.length - 1)) * sectionOverlap);
			int clipWidth = sectionWidth - x;
			int[] counts = new int[i + 1];
			int spawnedTotal = 0;
			for (int j = 0; j < counts.length; j++) {
				// counts holds each wave's share of maxHealth for segments 0..i. With maxHealth 300,
				// totalCount 10 and waveCounts {3,3,4}, segment 0 gets 90, so it fills between
				// health 210 and 300.
				counts[j] = (maxHealth * GameCanvas.waveCounts[j]) / GameCanvas.totalCount;
				spawnedTotal += counts[j];
			}

			int percent;
			// Segment i fills over its own health band; with counts 90 and 90, segment 1 covers
			// health 120..210, so health 150 gives (150-120)*100/90 = 33 percent.
			if (health < maxHealth - spawnedTotal) {
				percent = 0;
			} else if (health >= (maxHealth - spawnedTotal) + counts[counts.length - 1]) {
				percent = 100;
			} else {
				percent = (health - (maxHealth - spawnedTotal)) * 100
						/ counts[counts.length - 1];
			}

			int segImageW = barImages[0].getWidth() / 3;
			int tiles = (segmentWidth / segImageW) + 1;
			int y = 20;
			// Each tile is clipped to one third of barImages[0] and drawn shifted left by a third,
			// so only the image's middle third shows.
			for (int seg = 0; seg < tiles; seg++) {
				left.setClip(barX + ((seg * barImages[0].getWidth()) / 3), y,
						barImages[0].getWidth() / 3, barImages[0].getHeight());
				left.drawImage(barImages[0],
						(((barX + ((seg * barImages[0].getWidth()) / 3))
								- (barImages[0].getWidth() / 3))), y, 0);
			}

			// Left cap: the first third of the image, or barImages[1] for the last segment, which
			// is leftmost on screen.
			left.setClip(barX - (barImages[0].getWidth() / 3), y, barImages[0].getWidth() / 3,
					barImages[0].getHeight());
			if (frameMode == 0) {
				left.drawImage(barImages[1], barX - (barImages[0].getWidth() / 3), y, 0);
			} else {
				left.drawImage(barImages[0], barX - (barImages[0].getWidth() / 3), y, 0);
			}

			left.setClip((barX + segmentWidth), y, barImages[0].getWidth() / 3,
					barImages[0].getHeight());
			// Right cap: barImages[1] for the first segment, which is rightmost; otherwise the
			// last third of barImages[0].
			if (frameMode == 2) {
				left.drawImage(barImages[1], ((barX + segmentWidth) - (barImages[1].getWidth() / 2)), y, 0);
			} else {
				left.drawImage(barImages[0], ((barX + segmentWidth) - ((barImages[0].getWidth() / 3) * 2)), y, 0);
			}

			left.setClip(barX, y + 2, (segmentWidth * percent) / 100, barImages[2].getHeight());
			// The fill image is shifted by sectionWidth - x, so each segment shows its own slice
			// of the single fill image; segment 0 draws it at 68 and shows its last 36 pixels.
			left.drawImage(barImages[2], barX - clipWidth, y + 2, 0);
			// Restores the full-screen clip before the next segment and for later drawing.
			left.setClip(0, 0, 240, 320);
		}
	}

	public final void release() {
		GameCanvas.releaseSprite(sprite, false);
		GameCanvas.releaseSprite(mainSprite, false);

		if (extraSprite != null) {
			GameCanvas.releaseSprite(extraSprite, false);
		}

		if (barImages != null) {
			for (int i = 0; i < barImages.length; i++) {
				GameCanvas.releaseImage(barImages[i], true);
			}
		}
	}
}
