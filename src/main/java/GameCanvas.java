/*
 * Runs a MIDP vertical-scrolling shooter on one full-screen canvas, where an integer state picks
 * what each part does. A thread started in the constructor loops in run about every 80 ms. Each
 * pass advances the current state's logic, carries out menu choices deferred through keyBusy and
 * lastKey, then asks for a repaint. paint draws by the same state, and keyPressed and keyReleased
 * either turn keys into player direction bits or hand them to the active screen. Binary .dbs
 * tables are decoded by parseTable into static string grids, and loadTables splits their comma
 * lists into int arrays. Battle objects live in static Vectors, while images and sprites are
 * shared through reference-counted 50-slot caches.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Schemas, UiFonts, Runnable {

	private mid midlet;

	/**
	 * Frames left before the special attack key works. loadStage and the end of a dialogue run set
	 * it to 5, and each battle frame lowers it by one.
	 */
	private int timer;

	/**
	 * While set, keyPressed drops every key. It is set when a confirm or back key has been passed
	 * to a screen, so that the run loop acts on lastKey once; in this class only loadStage and
	 * requestPurchase clear it.
	 */
	static boolean keyBusy;

	/**
	 * The key most recently accepted by keyPressed, after star and pound are remapped; the run
	 * loop's deferred handling reads it.
	 */
	private int lastKey;

	/**
	 * Screen or phase selector shared by paint, keyPressed, keyReleased and run. For example, 2 is
	 * the running battle, 21 a dialogue box over the battle, 29 the dialogue and scoring after a
	 * boss, 30 the stage result and 32 the paused screen set by hideNotify.
	 */
	private int state;

	/**
	 * Music volume step from 0 to 4, applied as musicLevel * 25, so 4 gives 100. The menu handlers
	 * stop and drop the SoundLoop when the level reaches 0.
	 */
	private static int musicLevel;

	private static SoundLoop music;

	/**
	 * Tile map of the current stage, built in loadStage and set to null by resetBattle.
	 */
	static TileMap map;

	/**
	 * Per-wave counts parsed from column 2 of the stage row; totalCount holds their sum.
	 */
	static int[] waveCounts;

	static int totalCount;

	static int stage;

	/**
	 * Amount passed to TileMap.scrollVertical on each battle or dialogue frame.
	 */
	private static int gameSpeed = 1;

	private Sprite hudSprite;

	private Image[] hudImages;

	private Sprite banner;

	private int bannerX;

	private boolean bannerEntering;

	static Player2 player;

	/**
	 * Enemy StageActor objects alive in the stage. updateUnits moves them, updateCollisions
	 * damages them and cleanupLists removes them once frozen.
	 */
	static Vector units = new Vector();

	/**
	 * LevelInfo spawn groups built from the stage's spawn table. updateSpawns counts them down and
	 * cleanupLists drops those with no spawns left.
	 */
	private Vector spawnGroups = new Vector();

	/**
	 * Pickups left by destroyed units; a pickup that touches the player is frozen, then removed.
	 */
	private static Vector drops = new Vector();

	/**
	 * Enemy shots made by fireEnemyShots; they damage the player on contact.
	 */
	private static Vector bullets = new Vector();

	/**
	 * Player shots made by firePlayerShots.
	 */
	private static Vector projectiles = new Vector();

	/**
	 * Short-lived effect sprites. paint advances their frames and cleanupLists removes finished
	 * ones.
	 */
	private static Vector effects = new Vector();

	static final Random random = new Random();

	/**
	 * Frames between volleys for each route slot of the player's current segment, read from column
	 * 6 of the slot's item row. loadSpawnTables sizes both this array and shotTimers.
	 */
	private static int[] shotIntervals;

	/**
	 * Frames counted since each slot last fired; new arrays start at 0.
	 */
	private static int[] shotTimers;

	/**
	 * Column 3 of each unit row as an int array, one array per unitTable row. The next three
	 * fields hold columns 4, 5 and 6 in the same way.
	 */
	static int[][] shotOffsetX;

	static int[][] shotOffsetY;

	static int[][] shotRows;

	static int[][] shotPauses;

	/**
	 * Columns 2, 3 and 4 of each waveTable row as int arrays, here and in the next two fields.
	 */
	static int[][] scriptDx;

	static int[][] scriptDy;

	static int[][] scriptDelays;

	/**
	 * For each cellTable row, the x of every unit one spawn creates, from column 3. waveY holds
	 * the matching y from column 4, so it needs at least as many entries.
	 */
	private static int[][] waveX;

	private static int[][] waveY;

	static String[][] roleTable;

	static String[][] unitTable;

	static String[][] waveTable;

	static String[][] cellTable;

	static String[][] itemTable;

	static String[][] spriteTable;

	/**
	 * Dialogue rows loaded by loadWave. While not null, the battle state shows them before play
	 * resumes and state 29 shows them before scoring; null means no dialogue is pending.
	 */
	private static String[][] waveRows;

	/**
	 * Indexes into waveRows for the current player kind, sorted by column 3; waveIndex is the next
	 * one to show.
	 */
	private static int[] waveOrder;

	private static int waveIndex;

	/**
	 * Image cache in parallel arrays: imageKeys holds the lowercased path, imageCache the Image
	 * and imageRefs the number of holders. A null key marks a free slot, and with all 50 slots
	 * taken loadImage returns null.
	 */
	private static Image[] imageCache = new Image[50];

	private static String[] imageKeys = new String[50];

	private static int[] imageRefs = new int[50];

	/**
	 * Sprite cache, kept the same way as the image cache and keyed by path.
	 */
	private static Sprite[] spriteCache = new Sprite[50];

	private static String[] spriteKeys = new String[50];

	private static int[] spriteRefs = new int[50];

	private Thread thread = new Thread(this);

	/**
	 * Set when a boss spawns, so that volume changes in the pause menu restart the boss track
	 * instead of the stage track; loadStage clears it.
	 */
	private static boolean bossMusic;

	/**
	 * Set by cleanupLists when a boss unit is removed; loadStage clears it.
	 */
	private boolean bossRemoved;

	/**
	 * killCount and spawnCount are per stage: units killed by shots and units spawned. Their
	 * difference sets the kill part of the stage grade.
	 */
	private static int killCount;

	private static int spawnCount;

	/**
	 * Grade of each of the six stages. At the final tally, values 0 to 3 are worth 4 minus the
	 * value and 4 is worth 5, so 4 is best and 3 worst.
	 */
	private static int[] stageStars = new int[6];

	/**
	 * Final rank, chosen from the grade total on the last stage and passed to the reward panel.
	 */
	private static int rankIndex;

	/**
	 * Battle frames counted while the player is not attacking; the result screen treats 12 ticks
	 * as one second.
	 */
	private static int ticks;

	/**
	 * Kills and pickups over all stages, saved with the achievements and tested against the unlock
	 * thresholds.
	 */
	private int totalKills;

	private int totalPickups;

	/**
	 * One flag per player kind, set when that kind clears the last stage; all three set unlocks
	 * achievement 21.
	 */
	private boolean[] unlocks = new boolean[3];

	private boolean chapterCleared;

	/**
	 * Repaints spent on a help or about page.
	 */
	private int pageTimer;

	/**
	 * Dialogue table ids per stage: bossIds when the boss appears, victoryIds after it is beaten.
	 * loadWave uses only their top byte.
	 */
	private static int[] bossIds;

	private static int[] victoryIds;

	/**
	 * Maps the character screen's index to the Player2 kind.
	 */
	private static int[] roleTypes;

	private HelpScreen pauseMenu;

	private TierSelectScreen reviveMenu;

	private MenuScreen soundPrompt;

	private ResultScreen resultScreen;

	private SlotPanel rewardScreen;

	private AchievementScreen2 achievementList;

	private AchievementPanel detailScreen;

	private AchievementScreen stageAchievements;

	private ContinueMenu roleMenu;

	private ScrollListScreen helpScreen;

	private MessageBox waveIntro;

	private CreditsScreen endingScene;

	private CharacterIntroScreen characterSelect;

	private SpinnerPanel titleMenu;

	private ProgressScreen storyScreen;

	private SlotMenuScreen settingsMenu;

	private DifficultyPanel confirmDialog;

	private SplashScreen loadingScreen;

	private Image ruleImage;

	private static int musicId;

	/**
	 * State to return to from the paused state 32.
	 */
	private static int prevState;

	/**
	 * Four slots, of which the constructor fills the first three.
	 */
	private Image[] iconImages;

	static {
		bossIds = new int[] { 0x15000000, 0x16000000, 0x13000000, 0x17000000, 0x18000000, 0x19000000 };
		victoryIds = new int[] { 0x1B000000, 0x1A000000, 0x1C000000, 0x1D000000, 0x1E000000, 0x1F000000 };
		roleTypes = new int[] { 0, 1, 2 };
	}

	/**
	 * Tables and the achievement record are loaded before the thread starts, because run and paint
	 * read them. If the first logo image is missing, the logo phase is skipped and the splash
	 * screen shows first.
	 */
	public GameCanvas(mid midlet) {
		super.setFullScreenMode(true);
		this.midlet = midlet;
		loadTables();
		// Loads only the achievement record. The role record is read later, when the player picks
		// a new game and a save exists.
		loadRecord(1);
		// Shared darkening overlay the size of the 240 by 320 screen.
		backdrop = createDimImage(0, 240, 320, 160);

		iconImages = new Image[4];
		int[] iconIds = { 0x11000011, 0x11000012, 0x11000013 };
		for (int i = 0; i < iconIds.length; i++) {
			int id = iconIds[i];
			iconImages[i] = loadImage(new StringBuffer("/png/").append(Integer.toHexString(id)).append(".png").toString());
		}

		// Purchase flags: two booleans in record 1 of the settings store, written by saveSettings.
		// An empty store or a read error leaves both false.
		try {
			RecordStore rs = RecordStore.openRecordStore("wzzj_sms", true);
			if (rs.getNumRecords() <= 0) {
				rs.closeRecordStore();
			} else {
				byte[] bytes = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				this.introSeen = dis.readBoolean();
				this.characterUnlocked = dis.readBoolean();
				dis.close();
				rs.closeRecordStore();
			}
		} catch (Exception e) {
		}

		this.state = 0;
		try {
			// Frame 0 of the logo sequence; run loads the frames that follow.
			this.logo = Image.createImage(new StringBuffer("/logo").append(this.logoFrame).append(".png").toString());
		} catch (IOException ioex) {
			this.loadingScreen = new SplashScreen(true);
			this.state = 34;
		}
		this.thread.start();

	}

	/**
	 * Decodes six tables, then expands the comma lists that some cells hold into int arrays, which
	 * the frame code reads directly.
	 */
	private static void loadTables() {
		int id;
		int id2;
		roleTable = parseTable(readResource(new StringBuffer("/dbs/").append(Integer.toHexString(0x6000000)).append(".dbs").toString()), STAGE);
		unitTable = parseTable(readResource(new StringBuffer("/dbs/").append(Integer.toHexString(0x8000000)).append(".dbs").toString()), UNIT);
		waveTable = parseTable(readResource(new StringBuffer("/dbs/").append(Integer.toHexString(0x7000000)).append(".dbs").toString()), WAVE);
		cellTable = parseTable(readResource(new StringBuffer("/dbs/").append(Integer.toHexString(0x4000000)).append(".dbs").toString()), CELL);
		String[][] specials = parseTable(readResource(new StringBuffer("/dbs/").append(Integer.toHexString(0x9000000)).append(".dbs").toString()), ITEM);
		spriteTable = parseTable(readResource(new StringBuffer("/dbs/").append(Integer.toHexString(0xB000000)).append(".dbs").toString()), SPRITE);

		// Each item row is placed at the index given in its column 14, so itemTable follows that
		// column rather than file order. For example, a row whose column 14 is 5 lands in
		// itemTable[5].
		id = 0;
		itemTable = new String[specials.length][specials[0].length];
		while (id < specials.length) {
			System.arraycopy(specials[id], 0, itemTable[Integer.parseInt(specials[id][14])], 0, itemTable[id].length);
			id++;
		}

		// Column 3 of each cell row, such as "10,40,70", becomes {10, 40, 70}.
		id = 0;
		waveX = new int[cellTable.length][];
		while (id < cellTable.length) {
			String[] parts = splitString(cellTable[id][3], ',');
			waveX[id] = new int[parts.length];
			id2 = 0;
			while (id2 < parts.length) {
				waveX[id][id2] = Integer.parseInt(parts[id2]);
				id2++;
			}
			id++;
		}

		id = 0;
		waveY = new int[cellTable.length][];
		while (id < cellTable.length) {
			String[] parts = splitString(cellTable[id][4], ',');
			waveY[id] = new int[parts.length];
			id2 = 0;
			while (id2 < parts.length) {
				waveY[id][id2] = Integer.parseInt(parts[id2]);
				id2++;
			}
			id++;
		}

		id = 0;
		scriptDx = new int[waveTable.length][];
		while (id < waveTable.length) {
			String[] parts = splitString(waveTable[id][2], ',');
			scriptDx[id] = new int[parts.length];
			id2 = 0;
			while (id2 < parts.length) {
				scriptDx[id][id2] = Integer.parseInt(parts[id2]);
				id2++;
			}
			id++;
		}

		id = 0;
		scriptDy = new int[waveTable.length][];
		while (id < waveTable.length) {
			String[] parts = splitString(waveTable[id][3], ',');
			scriptDy[id] = new int[parts.length];
			id2 = 0;
			while (id2 < parts.length) {
				scriptDy[id][id2] = Integer.parseInt(parts[id2]);
				id2++;
			}
			id++;
		}

		id = 0;
		scriptDelays = new int[waveTable.length][];
		while (id < waveTable.length) {
			String[] parts = splitString(waveTable[id][4], ',');
			scriptDelays[id] = new int[parts.length];
			id2 = 0;
			while (id2 < parts.length) {
				scriptDelays[id][id2] = Integer.parseInt(parts[id2]);
				id2++;
			}
			id++;
		}

		id = 0;
		shotOffsetX = new int[unitTable.length][];
		while (id < unitTable.length) {
			String[] parts = splitString(unitTable[id][3], ',');
			shotOffsetX[id] = new int[parts.length];
			id2 = 0;
			while (id2 < parts.length) {
				shotOffsetX[id][id2] = Integer.parseInt(parts[id2]);
				id2++;
			}
			id++;
		}

		id = 0;
		shotOffsetY = new int[unitTable.length][];
		while (id < unitTable.length) {
			String[] parts = splitString(unitTable[id][4], ',');
			shotOffsetY[id] = new int[parts.length];
			id2 = 0;
			while (id2 < parts.length) {
				shotOffsetY[id][id2] = Integer.parseInt(parts[id2]);
				id2++;
			}
			id++;
		}

		id = 0;
		shotRows = new int[unitTable.length][];
		while (id < unitTable.length) {
			String[] parts = splitString(unitTable[id][5], ',');
			shotRows[id] = new int[parts.length];
			id2 = 0;
			while (id2 < parts.length) {
				shotRows[id][id2] = Integer.parseInt(parts[id2]);
				id2++;
			}
			id++;
		}

		id = 0;
		shotPauses = new int[unitTable.length][];
		while (id < unitTable.length) {
			String[] parts = splitString(unitTable[id][6], ',');
			shotPauses[id] = new int[parts.length];
			id2 = 0;
			while (id2 < parts.length) {
				shotPauses[id][id2] = Integer.parseInt(parts[id2]);
				id2++;
			}
			id++;
		}
	}

	/**
	 * Stops the music and switches to the paused state 32. prevState keeps the earlier state only
	 * when not already paused, so a second hide still returns to the game.
	 */
	protected final void hideNotify() {
		if (musicLevel > 0 && music != null) {
			music.stop();
			music = null;
		}
		if (this.state != 32) {
			prevState = this.state;
		}
		this.state = 32;
	}

	protected final void showNotify() {
	}

	/**
	 * Adds a one-shot effect with the given frame at x + 10, y. The template and image come
	 * through the caches, and cleanupLists releases the sprite once it reports finished.
	 */
	private static void addEffect(int frame, int x, int y) {
		Sprite template = GameCanvas.loadSprite(new StringBuffer("/sprite/").append(toHex(0xD00002D)).append(".sprite").toString());
		Sprite sprite = new Sprite(template, GameCanvas.loadImage(new StringBuffer("/png/").append(toHex(0xC000031)).append(".png").toString()));
		sprite.setFrame(frame);
		sprite.setPosition(x + 10, y);
		effects.addElement(sprite);
	}

	/**
	 * One flag per achievement, parallel to achievementNames, achievementScores and
	 * achievementGroups; saved and loaded with the achievement record.
	 */
	public static boolean[] achieved = new boolean[22];

	public static final String[] achievementNames = { "认真学习", "菜鸟勋章", "初级勋章", "中级勋章", "进阶勋章", "达人勋章", "敌机克星1", "敌机克星2", "火力全开", "收集癖", "制作团队", "菜鸟万岁", "艰难通关", "大众水平", "进步神速", "超级高手", "敌机克星3", "敌机克星4", "擦弹专家", "收集狂", "达人秀", "化妆舞会" };

	public static final int[] achievementScores = new int[] { 15, 10, 15, 20, 20, 25, 10, 15, 10, 15, 15, 20, 20, 30, 30, 40, 20, 25, 25, 30, 50, 40 };

	public static final int[] achievementGroups = new int[] { 2, 2, 2, 2, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 0, 1, 1, 1, 1, 0, 0 };

	/**
	 * Achievements newly unlocked since the last loadStage, in unlock order; unlockedCount holds
	 * their number.
	 */
	private static int[] unlockedIds = new int[achievementNames.length];

	private static int unlockedCount;

	/**
	 * An achievement already held is not listed again. An index unlocked in an earlier stage, or
	 * loaded from the record, therefore never shows on a later stage's achievement screen.
	 */
	private static void unlockAchievement(int index) {
		if (achieved[index])
			return;
		achieved[index] = true;
		unlockedIds[++unlockedCount - 1] = index;
	}

	/**
	 * Copies the first unlockedCount ids into a new array for the achievement screen.
	 */
	private static int[] getUnlockedIds() {
		int[] result = new int[unlockedCount];
		int i = 0;
		while (i < unlockedCount) {
			result[i] = unlockedIds[i];
			i++;
		}
		return result;
	}

	/**
	 * Loads a dialogue table, keeps the rows whose column 4 equals the player's kind and orders
	 * them by column 3; it also clears the player's held direction bits. Example: matching rows 0,
	 * 1 and 2 with column 3 values 2, 0 and 1 end as waveOrder {1, 2, 0}.
	 */
	private static void loadWave(int id) {
		// id >> 24 << 24 zeroes the low 24 bits, so only the top byte picks the file.
		waveRows = parseTable(readResource(new StringBuffer("/dbs/").append(Integer.toHexString(id >> 24 << 24)).append(".dbs").toString()), WAVE_ROW);
		waveIndex = 0;
		player.setState(0);
		int count = 0;
		int i = 0;
		while (i < waveRows.length) {
			if (Integer.parseInt(waveRows[i][4]) == player.kind)
				count++;
			i++;
		}
		waveOrder = new int[count];
		count = 0;
		i = 0;
		while (i < waveRows.length) {
			if (Integer.parseInt(waveRows[i][4]) == player.kind)
				waveOrder[count++] = i;
			i++;
		}
		int h = 0;
		while (h < waveOrder.length) {
			int k = h + 1;
			while (k < waveOrder.length) {
				if (Integer.parseInt(waveRows[waveOrder[h]][3]) > Integer.parseInt(waveRows[waveOrder[k]][3])) {
					int tmp = waveOrder[h];
					waveOrder[h] = waveOrder[k];
					waveOrder[k] = tmp;
				}
				k++;
			}
			h++;
		}
	}

	/**
	 * A new game clears all grades. After a death the player is frozen; restoring two specials and
	 * resetting makes the retry start fresh at the same stage.
	 */
	private void initLevel(boolean reset) {
		if (reset) {
			stageStars = null;
			stageStars = new int[6];
		}

		// The HUD sprite and images are taken from the caches; resetBattle(true) releases them.
		loadStage();
		Sprite template;
		template = loadSprite(new StringBuffer("/sprite/").append(toHex(0xD000003)).append(".sprite").toString());
		this.hudSprite = new Sprite(template, loadImage(new StringBuffer("/png/").append(toHex(0xC000011)).append(".png").toString()));

		this.hudImages = new Image[2];
		this.hudImages[0] = loadImage(new StringBuffer("/png/").append(toHex(0x11000003)).append(".png").toString());
		this.hudImages[1] = loadImage(new StringBuffer("/png/").append(toHex(0x1100000F)).append(".png").toString());

		this.state = 2;
		if (player.frozen) {
			player.setSpecials(2);
			player.reset();
			loadSpawnTables(player.getSegment());
		}
	}

	/**
	 * Shot tables are rebuilt for the player's current segment before the stage number moves on
	 * and the next stage loads.
	 */
	private void nextStage() {
		loadSpawnTables(player.getSegment());
		stage++;
		loadStage();
		player.respawn(false);
		this.state = 2;
	}

	/**
	 * Resets per-stage counters, builds the map and spawn groups for the current stage, starts the
	 * banner and the stage music, and preloads the enemies' graphics.
	 */
	private void loadStage() {
		this.timer = 5;
		this.bossRemoved = false;
		ticks = 0;
		killCount = 0;
		spawnCount = 0;
		// Resetting unlockedCount makes the achievement screen list only what this stage unlocks.
		unlockedCount = 0;

		String[][] stageRows = parseTable(readResource(new StringBuffer("/dbs/").append(Integer.toHexString(0xA000000)).append(".dbs").toString()), STAGE_INDEX);
		// Column 0 of the stage row names the map file, and column 1 names the spawn table, of
		// which only the top byte is used.
		map = new TileMap(readResource(new StringBuffer("/cmpx/").append(Integer.toHexString(Integer.parseInt(stageRows[stage][0]))).append(".cmpx").toString()));

		String[][] spawnRows = parseTable(readResource(new StringBuffer("/dbs/").append(Integer.toHexString((Integer.parseInt(stageRows[stage][1])) >> 24 << 24)).append(".dbs").toString()), SPAWN);
		String[] countParts = splitString(stageRows[stage][2], ',');
		waveCounts = new int[countParts.length];
		totalCount = 0;
		int i = 0;
		while (i < waveCounts.length) {
			waveCounts[i] = Integer.parseInt(countParts[i]);
			totalCount += waveCounts[i];
			i++;
		}
		int spawnRowCount = spawnRows.length;
		i = 0;
		LevelInfo info;
		while (i < spawnRowCount) {
			info = new LevelInfo(Integer.parseInt(spawnRows[i][1]) & 0xFFFFFF, Integer.parseInt(spawnRows[i][0]));
			this.spawnGroups.addElement(info);
			i++;
		}
		bossMusic = false;

		Sprite template = loadSprite(new StringBuffer("/sprite/").append(toHex(0xD000009)).append(".sprite").toString());
		this.banner = new Sprite(template, loadImage(new StringBuffer("/png/").append(toHex(0xC00000B)).append(".png").toString()));
		this.banner.setVariant(stage);
		// The banner starts half its width off the left edge. paint slides it right by 4 per frame
		// until bannerX reaches half its width, then slides it back out and frees it.
		this.bannerX = (-this.banner.getWidth() / 2);
		this.bannerEntering = true;
		if (musicLevel > 0) {
			music.stop();
			music = null;

			// Even stages use one track and odd stages another; the file name is the hex form of
			// musicId.
			if (stage % 2 == 0) {
				musicId = 553648128;
				music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
			} else {
				musicId = 553648129;
				music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
			}

			music.setVolume(musicLevel * 25);
			music.play();
		}
		// Preloads each resource with a reference count of 0, so it stays cached for the stage but
		// clearUnusedCaches may drop it. For each spawn row, the unit kind comes from column 5 of
		// its cell row. unitTable columns 7 and 8 point at spriteTable rows, whose column 1 names
		// the sprite file and column 0 the image.
		i = 0;
		while (i < spawnRowCount) {
			int kind = Integer.parseInt(cellTable[Integer.parseInt(spawnRows[i][1]) & 0xFFFFFF][5]) & 0xFFFFFF;
			int imageId = Integer.parseInt(spriteTable[Integer.parseInt(unitTable[kind][7]) & 0xFFFFFF][1]);
			int spriteId = Integer.parseInt(spriteTable[Integer.parseInt(unitTable[kind][7]) & 0xFFFFFF][0]);
			preloadSprite(new StringBuffer("/sprite/").append(Integer.toHexString(imageId)).append(".sprite").toString());
			preloadImage(new StringBuffer("/png/").append(Integer.toHexString(spriteId)).append(".png").toString());
			// Kinds 27 and 33 also need one more sprite and image pair.
			if (kind == 27 || kind == 33) {
				preloadSprite(new StringBuffer("/sprite/").append(Integer.toHexString(0xD000001)).append(".sprite").toString());
				preloadImage(new StringBuffer("/png/").append(Integer.toHexString(0xC000004)).append(".png").toString());
			}
			imageId = Integer.parseInt(spriteTable[Integer.parseInt(unitTable[kind][8]) & 0xFFFFFF][1]);
			spriteId = Integer.parseInt(spriteTable[Integer.parseInt(unitTable[kind][8]) & 0xFFFFFF][0]);
			preloadSprite(new StringBuffer("/sprite/").append(Integer.toHexString(imageId)).append(".sprite").toString());
			preloadImage(new StringBuffer("/png/").append(Integer.toHexString(spriteId)).append(".png").toString());
			i++;
		}

		// Clears any key lock left from the menu that started the stage.
		keyBusy = false;
	}

	// Table layout: row order index, string pool offset, row and column counts, then cells typed by the schema.
	public static String[][] parseTable(byte[] data, byte[] schema) {
		int index = 0;
		byte[] temp = new byte[2];
		System.arraycopy(data, index, temp, 0, temp.length);
		index += 2;
		// 16-bit little-endian row count; masking the shifted high byte keeps a negative byte from
		// extending the sign. Bytes {3, 0} give 3.
		int[] order = new int[((temp[0] & 255) | (temp[1] << 8 & 65535))];
		int i = 0;
		while (i < order.length) {
			temp = new byte[4];
			System.arraycopy(data, index, temp, 0, temp.length);
			index += temp.length;
			order[i] = readInt(temp);
			i++;
		}
		// String offsets count from just after the order index: 2 bytes for the count plus 4 per
		// entry, so 3 rows give 14.
		int baseOffset = 0 + 2 + (order.length << 2);
		// Skips one 4-byte field.
		index += 4;

		temp = new byte[4];
		System.arraycopy(data, index, temp, 0, temp.length);
		index += temp.length;
		int rowCount = readInt(temp);

		System.arraycopy(data, index, temp, 0, temp.length);
		index += temp.length;
		int columnCount = readInt(temp);

		String[][] table = new String[rowCount][columnCount];
		int j = 0;
		while (j < rowCount) {
			int k = 0;
			while (k < columnCount) {
				int str2offset;
				int str2len;
				// schema[k] gives the column type: 0 is a string, and 1 and 2 are ints kept as
				// decimal text. Any other value reads nothing and leaves the cell null.
				switch (schema[k]) {
				case 0: {
					System.arraycopy(data, index, temp, 0, temp.length);
					index += temp.length;
					int val = readInt(temp);
					// A string cell packs the byte length in its high 16 bits and the offset in
					// its low 16, so 0x0006000A takes 6 bytes from baseOffset + 10. Only length -
					// 1 bytes are copied, so the array's last byte stays 0 and the last decoded
					// character is cut off. A zero length gives "".
					str2len = (val >> 16) & 65535;
					if (str2len > 0) {
						str2offset = (val & 65535);
						byte[] strBytes = new byte[str2len];
						System.arraycopy(data, baseOffset + str2offset, strBytes, 0, strBytes.length - 1);
						try {
							table[j][k] = new String(strBytes, "UTF-8");
							table[j][k] = table[j][k].substring(0, table[j][k].length() - 1);
						} catch (UnsupportedEncodingException exception) {
						}
					} else
						table[j][k] = "";
				}
					break;
				case 1:
				case 2: {
					System.arraycopy(data, index, temp, 0, temp.length);
					index += temp.length;
					table[j][k] = new StringBuffer().append(readInt(temp)).toString();
					break;
				}
				}
				k++;
			}
			j++;
		}

		String[][] result = new String[rowCount][columnCount];
		int m = 0;
		// Row m of the file goes to result row order[m]; with order {2, 0, 1}, file row 0 becomes
		// row 2.
		while (m < order.length) {
			result[order[m]] = table[m];
			m++;
		}

		return result;
	}

	/**
	 * Little-endian 32-bit read; the masks keep the sign of the lower three bytes from spreading.
	 * Bytes {0x34, 0x12, 0, 0} give 0x1234, and {0xFF, 0, 0, 0} gives 255.
	 */
	private static int readInt(byte[] bytes) {
		return (bytes[0] & 255) | (bytes[1] << 8 & 65535) | (bytes[2] << 16 & 16777215) | (bytes[3] << 24);
	}

	public static int getFontHeight() {
		return defaultFont.getHeight();
	}

	/**
	 * Clears the 240 by 320 screen to black and draws according to state. The battle states 2, 9,
	 * 14, 21 and 35 first draw the world (map, units, shots, pickups, player, effects) and then
	 * their overlay, so pause, help and dialogue appear over the battle.
	 */
	protected final void paint(Graphics g) {
		g.setFont(defaultFont);

		g.setColor(0);
		g.fillRect(0, 0, 240, 320);

		switch (state) {
		case 0:
			if (logo != null) {
				g.drawImage(logo, 0, 0, 0);
			}
			break;
		case 1:
			titleMenu.paint(g);
			break;
		case 2:
		case 9:
		case 14:
		case 21:
		case 35: {
			TileMap tileMap = map;
			if (tileMap.shakeTicks > 0) {
				tileMap.shakeTicks--;
				if (Math.abs(0) > tileMap.tileWidth || Math.abs(0) > tileMap.tileHeight) {
					tileMap.offsetX = tileMap.offsetX;
					tileMap.offsetY = tileMap.offsetY;
					tileMap.dirty = true;
				}
			}
			// The buffer wraps around, so it is drawn as four clipped quadrants.
			if (tileMap.buffer != null && tileMap.layerTiles != null) {
				tileMap.render();
				// drawX and drawY are the sub-tile scroll offset. Example with 16-pixel tiles,
				// tilesX 15 and scrollX 4: leftWidth is (15 + 1 - 4) * 16 = 192 and wrapWidth is
				// 64. Buffer columns 64 to 256 are drawn first, then columns 0 to 64 to their
				// right.
				int drawX = tileMap.offsetX % tileMap.tileWidth;
				int drawY = tileMap.offsetY % tileMap.tileHeight;
				if (tileMap.offsetY > 0) {
					drawY = -(tileMap.tileHeight - drawY);
				}
				int leftWidth = (tileMap.tilesX + 1 - tileMap.scrollX) * tileMap.tileWidth;
				int topHeight = (tileMap.tilesY + 1 - tileMap.scrollY) * tileMap.tileHeight;
				int wrapWidth = tileMap.scrollX * tileMap.tileWidth;
				int wrapHeight = tileMap.scrollY * tileMap.tileHeight;
				g.setClip(0, 0, 240 + tileMap.tileWidth, 320 + tileMap.tileHeight);
				g.fillRect(0, 0, 240 + tileMap.tileWidth, 320 + tileMap.tileHeight);
				g.setClip(drawX, drawY, leftWidth, topHeight);
				g.drawImage(tileMap.buffer, drawX - wrapWidth, drawY - wrapHeight, 0);
				g.setClip(drawX + leftWidth, drawY, wrapWidth, topHeight);
				g.drawImage(tileMap.buffer, drawX + leftWidth, drawY - wrapHeight, 0);
				g.setClip(drawX, drawY + topHeight, leftWidth, wrapHeight);
				g.drawImage(tileMap.buffer, drawX - wrapWidth, drawY + topHeight, 0);
				g.setClip(drawX + leftWidth, drawY + topHeight, wrapWidth, wrapHeight);
				g.drawImage(tileMap.buffer, drawX + leftWidth, drawY + topHeight, 0);
				g.setClip(0, 0, 240, 320);
			}
			StageActor itemUnit;
			{
				if (units.size() > 0) {
					int[] order = new int[units.size()];
					int i1 = 0;
					for (; i1 < units.size(); i1++)
						order[i1] = i1;
					i1 = 0;
					for (; i1 < units.size(); i1++) {
						StageActor current = (StageActor) units.elementAt(order[i1]);
						for (int j2 = i1 + 1; j2 < units.size(); j2++) {
							itemUnit = (StageActor) units.elementAt(order[j2]);
							if (itemUnit.variant < current.variant) {
								int tmp = order[i1];
								order[i1] = order[j2];
								order[j2] = tmp;
							}
						}
					}
					for (int e = 0; e < order.length; e++) {
						itemUnit = (StageActor) units.elementAt(order[e]);
						itemUnit.render(g);
					}

					// Only the first boss unit gets a progress bar.
					for (int e = 0; e < order.length; e++) {
						itemUnit = (StageActor) units.elementAt(order[e]);
						if (itemUnit.boss) {
							itemUnit.renderProgressBar(g);
							break;
						}
					}
				}
			}
			// The dialogue state 21 hides player shots and enemy bullets.
			if (state != 21)
				drawProjectiles(g);
			int i = 0;
			if (drops.size() > 0) {
				for (int i1 = 0; i1 < drops.size(); i1++) {
					BouncingEnemy itemDrop = (BouncingEnemy) drops.elementAt(i1);
					itemDrop.paint(g);
				}
			}
			if (state != 21) {
				if (bullets.size() > 0) {
					for (int i1 = 0; i1 < bullets.size() && i1 < bullets.size(); i1++) {
						PathEnemy unit = (PathEnemy) bullets.elementAt(i1);
						unit.paint(g);
					}
				}
			}
			player.render(g);
			Sprite effect;
			for (int i1 = 0; i1 < effects.size(); i1++) {
				effect = (Sprite) effects.elementAt(i1);
				effect.update();
				effect.paint(g);
			}
			switch (state) {
			case 9:
				helpScreen.render(g);
				pageTimer++;
				// pageTimer counts repaints; once pageTimer / 12 reaches 60, which is after 720
				// repaints, achievement 0 unlocks.
				if (pageTimer / 12 >= 60) {
					unlockAchievement(0);
				}
				break;
			case 2:
				// Four HUD frames along y 316: frame 0 at the left, frame 1 after it, one frame 2
				// icon per special, and frame 3 at the right edge.
				this.hudSprite.setFrame(0);
				int scoreWidth = this.hudSprite.getWidth();
				this.hudSprite.setPosition(scoreWidth / 2 + 2, 316);
				this.hudSprite.paint(g);
				this.hudSprite.setFrame(1);
				this.hudSprite.setPosition(scoreWidth + this.hudSprite.getWidth() / 2, 316);
				int specialsStart = scoreWidth + this.hudSprite.getWidth();
				this.hudSprite.paint(g);
				this.hudSprite.setFrame(2);
				// Draws one icon per special, each spaced its width plus 4 px apart.
				for (int i1 = 0; i1 < player.getSpecials(); i1++) {
					this.hudSprite.setPosition(specialsStart + 10 + i1 * (this.hudSprite.getWidth() + 4), 316);
					this.hudSprite.paint(g);
				}
				this.hudSprite.setFrame(3);
				this.hudSprite.setPosition(240 - this.hudSprite.getWidth() / 2, 316);
				this.hudSprite.paint(g);

				// Health bar drawn from a three-cell strip (left cap, repeated middle cell, right
				// cap), each through a one-cell clip; the bar is percent pixels wide. With a
				// 30-pixel strip (cells of 10) and 75 percent, six middle cells cover x 39 to 99.
				// The right cap is clipped to x 94 to 104, with the strip drawn at 74 so that its
				// third cell lands there.
				int percent = player.getHealthPercent();
				int barY = 310;
				int barX = 29;
				int barWidth = percent;
				if (this.hudImages != null) {
					int cellWidth = this.hudImages[0].getWidth() / 3;
					int cellHeight = this.hudImages[0].getHeight();
					int middleCount = (barWidth - cellWidth) / cellWidth;
					for (i = 0; i < middleCount; i++) {
						g.setClip(barX + cellWidth + i * cellWidth, barY, cellWidth, cellHeight);
						g.drawImage(this.hudImages[0], barX + i * cellWidth, barY, 0);
					}
					g.setClip(barX, barY, cellWidth, cellHeight);
					g.drawImage(this.hudImages[0], barX, barY, 0);
					g.setClip(barX + barWidth - cellWidth, barY, cellWidth, cellHeight);
					g.drawImage(this.hudImages[0], barX + barWidth - cellWidth * 3, barY, 0);

					cellWidth = this.hudImages[1].getWidth() / 3;
					cellHeight = this.hudImages[1].getHeight();
					// The portrait strip holds one cell per player kind; shifting it left by kind
					// cells shows that kind's portrait inside the clip.
					g.setClip(5, 313 - cellHeight, cellWidth, cellHeight);
					g.drawImage(this.hudImages[1], 5 - cellWidth * player.kind, 313 - cellHeight, 0);
					setDefaultClip(g);
				}

				if (this.banner != null) {
					this.banner.setPosition(this.bannerX, 30);
					this.banner.paint(g);
					if (this.bannerEntering) {
						this.bannerX += 4;
						if (this.bannerX >= this.banner.getWidth() / 2) {
							this.bannerEntering = false;
						}
					} else {
						this.bannerX -= 4;
						if (this.bannerX <= -this.banner.getWidth() / 2) {
							releaseSprite(this.banner, true);
							this.banner = null;
						}
					}
				}
				break;
			case 14:
				pauseMenu.render(g);
				break;
			case 21:
				if (waveIntro != null)
					waveIntro.paint(g);
				break;
			case 35:
				helpScreen.render(g);
				break;
			}
			break;
		}
		case 3:
			helpScreen.render(g);
			pageTimer++;
			if (pageTimer / 12 >= 60)
				unlockAchievement(0);
			break;
		case 5:
			settingsMenu.drawMenu(g);
			break;
		case 11:
			reviveMenu.paint(g);
			break;
		case 12:
			soundPrompt.paint(g);
			break;
		case 15:
		case 16:
		case 19:
		case 20:
			achievementList.paint(g);
			if (state == 16 || state == 20)
				detailScreen.paint(g);
			break;
		case 17:
			stageAchievements.paint(g);
			break;
		case 18:
			roleMenu.paint(g);
			break;
		case 22:
			if (endingScene != null)
				endingScene.drawCredits(g);
			break;
		case 23:
			characterSelect.drawIntro(g);
			drawProjectiles(g);
			player.render(g);
			break;
		case 25:
			storyScreen.paint(g);
			break;
		case 26:
		case 27:
		case 28:
			confirmDialog.render(g);
			break;
		case 29:
			if (ruleImage != null) {
				g.drawImage(ruleImage, 0, 0, 0);
			}
			if (waveIntro != null)
				waveIntro.paint(g);
			break;
		case 30:
			resultScreen.paint(g);
			break;
		case 31:
			rewardScreen.render(g);
			break;
		case 32:
			g.setColor(16776960);
			g.drawString("暂停", 120 - defaultFont.stringWidth("暂停") / 2, 160 - defaultFont.getHeight(), 0);
			g.drawString("确定键返回", 120 - defaultFont.stringWidth("确定键返回") / 2, 160, 0);
			break;
		case 34:
			if (loadingScreen != null) {
				loadingScreen.render(g);
			}
			break;
		}
	}

	/**
	 * Records the key and acts at once for moves, volume changes and simple back keys. Confirm
	 * keys that open or close screens go to the screen and are locked with keyBusy, and run
	 * finishes them.
	 */
	protected final void keyPressed(int keyCode) {

		// Star (42) and pound (35) are remapped to -6 and -7, so they behave like those keys in
		// every state.
		if (keyCode == 42)
			keyCode = -6;
		if (keyCode == 35)
			keyCode = -7;
		if (keyBusy) {
			return;
		}
		lastKey = keyCode;

		switch (state) {
		case 1:
			// While the title menu is inactive, the first key only activates it.
			if (titleMenu.isActive()) {
				titleMenu.handleKey(keyCode);
				switch (keyCode) {
				case -5:
				case -6:
				case 53:
					titleMenu.select(keyCode);
					keyBusy = true;
					break;
				}
				return;
			} else {
				titleMenu.activate(true);
				return;
			}
		case 14:
			pauseMenu.moveSelection(keyCode);
			switch (keyCode) {
			case -7:
				pauseMenu.select(keyCode);
				keyBusy = true;
				break;
			case -5:
			case -6:
			case 53:
				// Item 1 is the volume row, which left and right change, so confirming it does
				// nothing.
				if (pauseMenu.getSelectedIndex() != 1) {
					pauseMenu.select(keyCode);
					keyBusy = true;
				}
				break;
			case -4:
			case 54:
				// Raising the volume from 0 starts a track: the boss track if a boss has appeared,
				// or else the stage's even or odd track.
				if (pauseMenu.getSelectedIndex() == 1 && musicLevel < 4) {
					musicLevel++;
					if (musicLevel >= 4) {
						musicLevel = 4;
					}
					pauseMenu.setVolume(musicLevel);
					if (music == null) {
						if (bossMusic) {
							musicId = 553648130;
							music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
						} else if (stage % 2 == 0) {
							musicId = 553648128;
							music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
						} else {
							musicId = 553648129;
							music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
						}
						music.play();
					}
					music.setVolume(musicLevel * 25);
				}
				break;
			case -3:
			case 52:
				if (pauseMenu.getSelectedIndex() == 1 && musicLevel > 0) {
					musicLevel--;
					pauseMenu.setVolume(musicLevel);
					// At 0 the track is stopped and dropped, and the return skips setting a volume
					// on it.
					if (musicLevel <= 0) {
						music.stop();
						music = null;
						return;
					}
					music.setVolume(musicLevel * 25);
				}
				break;
			}
			return;
		case 2:
			switch (keyCode) {
			case -7:
				// Opening pause clears the held direction bits.
				player.setState(0);
				pauseMenu = new HelpScreen(musicLevel);
				state = 14;
				break;
			case -1:
			case 50:
				// Each direction key sets one bit of the player state: 0x4, 0x8, 0x1 and 0x2. The
				// corner keys 1, 3, 7 and 9 set two bits at once: 0x6, 0xC, 0x3 and 0x9.
				player.setState(player.getState() | 0x4);
				break;
			case -4:
			case 54:
				player.setState(player.getState() | 0x8);
				break;
			case -2:
			case 56:
				player.setState(player.getState() | 0x1);
				break;
			case -3:
			case 52:
				player.setState(player.getState() | 0x2);
				break;
			case 48:
				// The special is blocked while dialogue is pending or the post-dialogue timer is
				// still counting.
				if (waveRows != null || timer > 0)
					break;
				player.useSpecial();
				break;
			case 49:
				player.setState(player.getState() | 0x6);
				break;
			case 51:
				player.setState(player.getState() | 0xC);
				break;
			case 55:
				player.setState(player.getState() | 0x3);
				break;
			case 57:
				player.setState(player.getState() | 0x9);
				break;
			case 42:
				break;
			case 35:
				break;
			}
			break;
		case 12:
			switch (keyCode) {
			case -7:
				soundPrompt.select(keyCode);
				keyBusy = true;
				break;
			case -6:
				soundPrompt.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 3:
		case 9:
		case 35:
			helpScreen.handleKey(keyCode);
			switch (keyCode) {
			case -7:
				helpScreen.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 30:
			switch (keyCode) {
			case -6:
				resultScreen.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 31:
			switch (keyCode) {
			case -6:
				rewardScreen.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 22:
			switch (keyCode) {
			case -7:
				endingScene.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 15:
			achievementList.handleKey(keyCode);
			switch (keyCode) {
			case -7:
			case -5:
			case -6:
			case 53:
				achievementList.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 16:
			// Back closes the detail panel at once and returns to its list: 15 here, or 19 for the
			// list opened from the pause menu.
			detailScreen.handleKey(keyCode);
			switch (keyCode) {
			case -7:
				detailScreen.dispose();
				detailScreen = null;
				state = 15;
				break;
			}
			return;
		case 18:
			roleMenu.handleKey(keyCode);
			switch (keyCode) {
			case -7:
			case -5:
			case -6:
			case 53:
				roleMenu.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 19:
			achievementList.handleKey(keyCode);
			switch (keyCode) {
			case -7:
			case -5:
			case -6:
			case 53:
				achievementList.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 20:
			detailScreen.handleKey(keyCode);
			switch (keyCode) {
			case -7:
				detailScreen.dispose();
				detailScreen = null;
				state = 19;
				break;
			}
			return;
		case 11:
			reviveMenu.handleKey(keyCode);
			switch (keyCode) {
			case -5:
			case 53:
				reviveMenu.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 17:
			stageAchievements.handleKey(keyCode);
			switch (keyCode) {
			case -6:
				stageAchievements.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 29:
			if (waveIntro != null) {
				waveIntro.onKey(keyCode);
				switch (keyCode) {
				case -7:
					waveIntro.select(keyCode);
					keyBusy = true;
					break;
				case -5:
				case 53:
					// A confirm on a finished dialogue page releases the box. In state 29 run then
					// opens the next page, while state 21 goes straight back to the battle.
					if (waveIntro.finished) {
						waveIntro.release();
						waveIntro = null;
					}
					break;
				}
			}
			break;
		case 21:
			if (waveIntro != null) {
				waveIntro.onKey(keyCode);
				switch (keyCode) {
				case -7:
					waveIntro.select(keyCode);
					keyBusy = true;
					break;
				case -5:
				case 53:
					if (waveIntro.finished) {
						waveIntro.release();
						waveIntro = null;
						state = 2;
					}
					break;
				}
			}
			break;
		case 26:
		case 27:
		case 28:
			confirmDialog.onKey(keyCode);
			switch (keyCode) {
			case -7:
				confirmDialog.select(keyCode);
				keyBusy = true;
				break;
			case -6:
			case -5:
			case 53:
				confirmDialog.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 23:
			int idx = characterSelect.getIndex();
			characterSelect.moveIndex(keyCode);
			// Moving to another role replaces the preview player with a new Player2 of that kind,
			// reloads its shot tables and puts it back at the preview spot.
			if (characterSelect.getIndex() != idx) {
				player.strike();
				player = new Player2(roleTypes[characterSelect.getIndex()]);
				loadSpawnTables(player.getSegment());
				player.setPosition(173, 187);
				player.moveToSegment(3);
			}
			switch (keyCode) {
			case -7:
			case -5:
			case -6:
			case 53:
				characterSelect.select(keyCode);
				keyBusy = true;
				break;
			}
			break;
		case 25:
			switch (keyCode) {
			case -7:
			case -5:
			case 53:
				storyScreen.select(keyCode);
				keyBusy = true;
				break;
			}
			return;
		case 5:
			settingsMenu.moveSelection(keyCode);
			switch (keyCode) {
			case -7:
				settingsMenu.select(keyCode);
				keyBusy = true;
				break;
			case -5:
			case -6:
			case 53:
				// Item 0 is the volume row.
				if (settingsMenu.getSelected() != 0) {
					settingsMenu.select(keyCode);
					keyBusy = true;
				}
				break;
			case -4:
			case 54:
				if (settingsMenu.getSelected() == 0 && musicLevel < 4) {
					musicLevel++;
					settingsMenu.setLevel(musicLevel);
					if (music == null) {
						musicId = 553648131;
						music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
						music.play();
					}
					music.setVolume(musicLevel * 25);
				}
				break;
			case -3:
			case 52:
				if (settingsMenu.getSelected() == 0 && musicLevel > 0) {
					musicLevel--;
					settingsMenu.setLevel(musicLevel);
					if (musicLevel <= 0) {
						music.stop();
						music = null;
						return;
					}
					music.setVolume(musicLevel * 25);
				}
				break;
			}
			return;
		case 32:
			switch (keyCode) {
			case -5:
				if (musicLevel > 0) {
					// The music was dropped in hideNotify; this restarts the track that was
					// playing then and returns to the saved state.
					music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
					music.setVolume(musicLevel * 25);
					music.play();
				}
				state = prevState;
				break;
			}
			return;
		}
	}

	/**
	 * Clears the bits the released key set. Holding keys 6 and 2 gives 0x8 | 0x4 = 0xC, and
	 * releasing 2 applies & 0xB, leaving 0x8. A corner key clears both its bits, such as 1 with &
	 * 0x9.
	 */
	protected final void keyReleased(int keyCode) {
		switch (state) {
		case 2:
			switch (keyCode) {
			case -1:
			case 50:
				player.setState(player.getState() & 0xB);
				break;
			case -2:
			case 56:
				player.setState(player.getState() & 0xE);
				break;
			case -3:
			case 52:
				player.setState(player.getState() & 0xD);
				break;
			case -4:
			case 54:
				player.setState(player.getState() & 0x7);
				break;
			case 49:
				player.setState(player.getState() & 0x9);
				break;
			case 51:
				player.setState(player.getState() & 0x3);
				break;
			case 55:
				player.setState(player.getState() & 0xC);
				break;
			case 57:
				player.setState(player.getState() & 0x6);
				break;
			}
			break;
		}
	}

	/**
	 * Clears keyBusy before asking, then returns the answer of Purchase.request; callers grant the
	 * item only when it is true.
	 */
	private boolean requestPurchase(String name, String code) {
		keyBusy = false;
		return Purchase.request(this.midlet, this, name, "202", "06", code, "01", 20);
	}

	static boolean promptPending;

	/**
	 * One pass per frame: advance the state, handle a deferred key if keyBusy is set, repaint,
	 * then sleep for the rest of an 80 ms frame.
	 */
	public final void run() {
		for (;;) {
			long startTime = System.currentTimeMillis();

			switch (state) {
			case 0:
				logoTick++;
				// Each logo frame shows for 24 loops; when the next /logoN.png cannot be loaded,
				// the splash screen starts.
				if (logoTick >= 24) {
					logoFrame++;
					logoTick = 0;
					try {
						logo = Image.createImage(new StringBuffer("/logo").append(logoFrame).append(".png").toString());
					} catch (IOException ioex) {
						loadingScreen = new SplashScreen(true);
						state = 34;
					}
				}
				break;
			case 34:
				loadingScreen.tick();
				if (loadingScreen.isFinished()) {
					loadingScreen.reset();
					loadingScreen = null;
					soundPrompt = new MenuScreen();
					state = 12;
				}
				break;
			case 21:
				// During a dialogue over the battle, the map keeps scrolling and the player keeps
				// updating, but nothing spawns, fires or collides.
				map.scrollVertical(gameSpeed);
				player.update();
				break;
			case 29: {
				// Each time no box is open, the next dialogue page is built. Once all pages are
				// shown, waveRows becomes null, and the following frame scores the stage.
				if (waveRows != null) {
					if (waveIntro == null) {
						if (waveIndex < waveOrder.length) {
							waveIntro = new MessageBox(waveRows[waveOrder[waveIndex]][1], Integer.parseInt(waveRows[waveOrder[waveIndex]][2]), Integer.parseInt(waveRows[waveOrder[waveIndex]][0]) == 0);
							++waveIndex;
							break;
						}
						waveRows = null;
					}
					break;
				}

				releaseImage(ruleImage, true);
				ruleImage = null;

				int killScore;
				// The kill score uses units spawned but not killed: 0 to 5 left gives 50, then 40,
				// 30, 20 and 10 for each further band of five. Example: 30 spawned and 22 killed
				// leaves 8, which scores 40.
				if (spawnCount - killCount >= 0 && spawnCount - killCount < 6) {
					killScore = 50;
				} else if (spawnCount - killCount < 11) {
					killScore = 40;
				} else if (spawnCount - killCount < 16) {
					killScore = 30;
				} else if (spawnCount - killCount < 21) {
					killScore = 20;
				} else {
					killScore = 10;
				}
				// Health bands of 20 percent give 10 to 50. At 65 percent the health score is 40,
				// and 40 + 40 = 80 is below 81, so the grade is 0.
				int healthScore = 0;
				if (player.getHealthPercent() < 21) {
					healthScore = 10;
				} else if (player.getHealthPercent() < 41) {
					healthScore = 20;
				} else if (player.getHealthPercent() < 61) {
					healthScore = 30;
				} else if (player.getHealthPercent() < 81) {
					healthScore = 40;
				} else if (player.getHealthPercent() < 101) {
					healthScore = 50;
				}
				int grade;
				if (killScore + healthScore < 21) {
					grade = 3;
				} else if (killScore + healthScore < 41) {
					grade = 2;
				} else if (killScore + healthScore < 61) {
					grade = 1;
				} else if (killScore + healthScore < 81) {
					grade = 0;
				} else {
					grade = 4;
				}
				stageStars[stage] = grade;

				// Each grade unlocks its own medal: index 1 for grade 3, 2 for grade 2, 3 for
				// grade 1, 4 for grade 0 and 5 for grade 4.
				switch (stageStars[stage]) {
				case 0:
					unlockAchievement(4);
					break;
				case 1:
					unlockAchievement(3);
					break;
				case 2:
					unlockAchievement(2);
					break;
				case 3:
					unlockAchievement(1);
					break;
				case 4:
					unlockAchievement(5);
					break;
				}
				if (stage == 5) {
					int count = 0;
					int boss = 0;
					// On the last stage the six grades are totalled, with grade 4 counting 5 and
					// grades 0 to 3 counting 4 minus the grade. Six grade 0 results give 24, which
					// is above 20, so achievement 14 and rankIndex 0. Six grade 4 results give 30,
					// adding achievements 20 and 15 with rankIndex 4.
					for (int i = 0; i < stageStars.length; i++) {
						if (stageStars[i] == 4) {
							count++;
						}
						switch (stageStars[i]) {
						case 0:
						case 1:
						case 2:
						case 3:
							boss += 4 - stageStars[i];
							break;
						case 4:
							boss += 5;
							break;
						}
					}

					if (count == 6) {
						unlockAchievement(20);
					}
					if (boss > 25) {
						unlockAchievement(15);
						rankIndex = 4;
					} else if (boss > 20) {
						unlockAchievement(14);
						rankIndex = 0;
					} else if (boss > 15) {
						unlockAchievement(13);
						rankIndex = 1;
					} else if (boss > 10) {
						unlockAchievement(12);
						rankIndex = 2;
					} else {
						unlockAchievement(11);
						rankIndex = 3;
					}
					unlocks[player.kind] = true;
					int j = 0;
					// j stops at the first role not yet cleared, so reaching the end means all
					// three are cleared.
					for (; j < unlocks.length && unlocks[j]; j++)
						;
					if (j == unlocks.length) {
						unlockAchievement(21);
					}
					chapterCleared = true;
				}
				if (player.getHealthPercent() == 100) {
					unlockAchievement(18);
				}
				// Play time shows minutes and zero-padded seconds: 1500 ticks are 125 seconds,
				// shown as 2:05.
				int i = (int) (ticks / 12L % 60L);
				if (i < 10)
					resultScreen = new ResultScreen(stage, new String[] { new StringBuffer().append(killCount).toString(), new StringBuffer(String.valueOf(player.getHealthPercent())).append("%").toString(), new StringBuffer(String.valueOf(ticks / 12L / 60L)).append(":0").append(i).toString() }, stageStars[stage]);
				else
					resultScreen = new ResultScreen(stage, new String[] { new StringBuffer().append(killCount).toString(), new StringBuffer(String.valueOf(player.getHealthPercent())).append("%").toString(), new StringBuffer(String.valueOf(ticks / 12L / 60L)).append(":").append(i).toString() }, stageStars[stage]);
				state = 30;
				// The achievement record is saved every stage. The role record stores stage + 1,
				// so Continue starts the next stage, and it is deleted after the last stage.
				saveRecord(1);
				if (stage == 5) {
					deleteRecord(0);
				} else {
					saveRecord(0);
				}
				break;
			}
			case 2:
				// Pending dialogue pauses play: the next page opens in state 21, and after the
				// last page the timer is set to 5 again.
				if (waveRows != null) {
					if (waveIndex < waveOrder.length) {
						waveIntro = new MessageBox(waveRows[waveOrder[waveIndex]][1], Integer.parseInt(waveRows[waveOrder[waveIndex]][2]), Integer.parseInt(waveRows[waveOrder[waveIndex]][0]) == 0);
						++waveIndex;
						state = 21;
						break;
					}
					waveRows = null;
					this.timer = 5;
				}
				if (this.timer > 0)
					this.timer--;
				// While player.isAttacking() is true the stage does not advance: there are no
				// ticks, spawns, shots, collisions, unit or drop updates, and no scrolling.
				if (!player.isAttacking()) {
					ticks++;
					updateSpawns();
					firePlayerShots();
					updateCollisions();
					updateUnits();
					updateDrops();
					map.scrollVertical(gameSpeed);
				}

				player.update();

				cleanupLists();
				// cleanupLists sets bossRemoved when a boss unit is removed. From then on every
				// frame in this state calls markFinished.
				if (this.bossRemoved)
					markFinished();
				// A frozen player opens the revive menu and switches to the menu track.
				if (player.frozen) {
					this.reviveMenu = new TierSelectScreen();
					if (musicLevel > 0) {
						music.stop();
						music = null;
						musicId = 553648131;
						music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
						music.setVolume(musicLevel * 25);
						music.play();
					}
					this.state = 11;
				}
				// When updateFlyOff reports true, the stage's victory dialogue is loaded and the
				// battle is cleared with the HUD graphics kept. State 29 then shows the dialogue
				// and the results.
				if (player.updateFlyOff()) {
					loadWave(victoryIds[stage]);
					ruleImage = loadImage(new StringBuffer("/png/").append(toHex(0x11000004)).append(".png").toString());
					resetBattle(false);
					state = 29;
				}
				// With promptPending set and introSeen false, a purchase is requested. A yes sets
				// introSeen and saves it; a no ends the battle and returns to the title.
				if (promptPending && !this.introSeen) {
					if (requestPurchase("激活游戏，无限畅玩！选择开启后续游戏，只需2元，赶快行动吧！", "03")) {
						Purchase.record("03", 0);
						this.introSeen = true;
						saveSettings();
					} else {
						promptPending = false;
						titleMenu = new SpinnerPanel();
						state = 1;
						resetBattle(true);
						player.strike();
						player = null;
						if (musicLevel > 0) {
							music.stop();
							music = null;
							musicId = 553648131;
							music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
							music.setVolume(musicLevel * 25);
							music.play();
						}
					}
				}
				break;
			case 23:
				// The character preview lets the shown role fire and update.
				firePlayerShots();
				updateCollisions();
				cleanupLists();
				if (player != null) {
					player.update();
				}
				break;
			case 22:
				if (endingScene != null) {
					endingScene.update();

					// When the credits end, achievement 10 unlocks and is saved, and the title
					// returns with the menu track.
					if (endingScene.isFinished()) {
						unlockAchievement(10);

						saveRecord(1);
						endingScene.release();
						endingScene = null;
						titleMenu = new SpinnerPanel();
						if (musicLevel > 0) {
							music.stop();
							music = null;
							musicId = 553648131;
							music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
							music.setVolume(musicLevel * 25);
							music.play();
						}
						this.state = 1;
					}
				}
				break;
			}

			// Deferred actions: each screen gets lastKey only once it reports isReady, which can
			// take several frames while keyBusy keeps further keys out.
			if (keyBusy) {
				switch (state) {
				case 1:
					if (titleMenu.isReady() && titleMenu.isActive()) {
						titleMenu.handleKey(lastKey);
						switch (lastKey) {
						case -5:
						case -6:
						case 53:
							switch (titleMenu.getIndex()) {
							case 0:
								titleMenu.release();
								titleMenu = null;
								// New game: with a saved role, the continue menu opens and
								// loadRecord(0) restores the stage, kind and grades; without one,
								// the character preview starts with role 0.
								if (hasRoleSave()) {
									loadRecord(0);
									roleMenu = new ContinueMenu();
									state = 18;
								} else {
									characterSelect = new CharacterIntroScreen(characterUnlocked);
									player = new Player2(roleTypes[0]);
									loadSpawnTables(player.getSegment());
									player.setPosition(173, 187);
									player.moveToSegment(3);
									state = 23;
								}
								break;
							case 1:
								settingsMenu = new SlotMenuScreen(musicLevel);
								state = 5;
								break;
							case 2:
								achievementList = new AchievementScreen2();
								state = 15;
								break;
							case 3:
								try {
									helpScreen = new ScrollListScreen(new String(readResource("/help.cons"), "UTF-8"), 0, true, false);
								} catch (UnsupportedEncodingException uee) {
								}
								pageTimer = 0;
								state = 3;
								break;
							case 4:
								try {
									helpScreen = new ScrollListScreen(new String(readResource("/about.cons"), "UTF-8"), 0, true, false);
								} catch (UnsupportedEncodingException uee) {
								}
								pageTimer = 0;
								state = 3;
								break;
							case 5:
								confirmDialog = new DifficultyPanel(0);
								state = 26;
								break;
							}
							break;
						}
					}
					break;
				case 12:
					if (soundPrompt.isReady()) {
						// Key -7 here means no sound: level 0 and no track. Key -6 starts the menu
						// track at the full level of 4.
						switch (lastKey) {
						case -7:
							musicLevel = 0;
							titleMenu = new SpinnerPanel();
							soundPrompt.release();
							soundPrompt = null;
							state = 1;
							break;
						case -6:
							musicLevel = 4;
							musicId = 553648131;
							music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
							music.setVolume(musicLevel * 25);
							music.play();
							soundPrompt.release();
							soundPrompt = null;
							titleMenu = new SpinnerPanel();
							state = 1;
							break;
						}
					}
					break;
				case 14:
					if (pauseMenu.isReady()) {
						switch (lastKey) {
						case -7:
							pauseMenu.release();
							pauseMenu = null;
							state = 2;
							break;
						case -6:
						case -5:
						case 53:
							// Pause items: 0 resumes, 2 opens achievements, 3 opens help, 4 quits
							// to the title and 5 buys firepower.
							switch (pauseMenu.getSelectedIndex()) {
							case 0:
								pauseMenu.release();
								pauseMenu = null;
								state = 2;
								break;
							case 2:
								achievementList = new AchievementScreen2();
								state = 19;
								break;
							case 3:
								try {
									helpScreen = new ScrollListScreen(new String(readResource("/help.cons"), "UTF-8"), 0, false, false);
								} catch (UnsupportedEncodingException uee) {
								}
								pageTimer = 0;
								state = 9;
								break;
							case 4:
								resetBattle(true);
								player.strike();
								player = null;
								pauseMenu.release();
								pauseMenu = null;
								titleMenu = new SpinnerPanel();
								if (musicLevel > 0) {
									music.stop();
									music = null;
									musicId = 553648131;
									music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
									music.setVolume(musicLevel * 25);
									music.play();
								}
								state = 1;
								break;
							case 5:
								// When specials and power are already at their caps, a message
								// page in state 35 shows instead of the purchase.
								if (player.hasMaxSpecials() && player.isMaxPower()) {
									helpScreen = new ScrollListScreen("角色火力及必杀均是最大值，无需购买", 0, false, true);
									state = 35;
								} else if (requestPurchase("补充火力后主角的子弹威力与必杀数量将达到最高上限。只需2元，是否补充火力？", "01")) {
									Purchase.record("01", 0);
									player.setSpecials(5);
									player.advance(4);
								}
								break;
							}
							break;
						}
					}
					break;
				case 5:
					if (settingsMenu.isReady()) {
						switch (lastKey) {
						case -7:
							settingsMenu.release();
							settingsMenu = null;
							state = 1;
							break;
						case -6:
						case -5:
						case 53:
							switch (settingsMenu.getSelected()) {
							// Item 1 asks in state 28 before deleting the role save; item 2 asks
							// in state 27 before deleting both records.
							case 1:
								confirmDialog = new DifficultyPanel(1);
								state = 28;
								break;
							case 2:
								confirmDialog = new DifficultyPanel(2);
								state = 27;
								break;
							case 3:
								settingsMenu.release();
								settingsMenu = null;
								state = 1;
								break;
							}
							break;
						}
					}
					break;
				case 9:
					if (this.helpScreen.isReady()) {
						switch (lastKey) {
						case -7:
							this.helpScreen.release();
							this.helpScreen = null;
							if (state == 9) {
								state = 14;
								break;
							}
							this.state = 1;
							break;
						}
					}
					break;
				case 11:
					if (this.reviveMenu.isReady()) {
						switch (lastKey) {
						case -5:
						case 53:
							switch (this.reviveMenu.getSelectedIndex()) {
							case 0:
								// Paid revive: unfreezes the player, calls heal four times,
								// respawns in place and resumes. A refused purchase leaves the
								// menu open.
								if (requestPurchase("选择原地复活主角生命值将完全恢复，并且保持当前的子弹威力与必杀数量。只需2元，是否原地复活？", "06")) {
									Purchase.record("06", 0);
									player.frozen = false;
									player.heal();
									player.heal();
									player.heal();
									player.heal();
									player.destroyed = false;
									player.respawn(false);
									this.reviveMenu.release();
									this.reviveMenu = null;
									this.state = 2;
								}
								break;
							case 1:
								this.resetBattle(true);
								// Retrying rebuilds the same stage. initLevel restores two specials
								// because the player is frozen.
								this.initLevel(false);
								this.reviveMenu.release();
								this.reviveMenu = null;
								break;
							case 2:
								this.resetBattle(true);
								player.strike();
								player = null;
								this.reviveMenu.release();
								this.reviveMenu = null;
								this.titleMenu = new SpinnerPanel();
								this.state = 1;
								break;
							}
							break;
						}
					}
					break;
				case 17:
					if (stageAchievements.isReady()) {
						switch (lastKey) {
						case -6:
							// After the last stage the credits follow; otherwise the next stage
							// loads.
							if (stage == 5) {
								if (musicLevel > 0) {
									music.stop();
									music = null;
									musicId = 553648131;
									music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
									music.setVolume(musicLevel * 25);
									music.play();
								}
								endingScene = new CreditsScreen();
								state = 22;
							} else {
								nextStage();
							}
							stageAchievements.release();
							stageAchievements = null;
							break;
						}
					}
					break;
				case 21:
					if (waveIntro != null && waveIntro.isReady()) {
						switch (lastKey) {
						case -7:
							// Back skips the rest of the dialogue: with waveIndex at the end,
							// state 2 clears waveRows and resets the timer on the next frame.
							waveIndex = waveOrder.length;
							waveIntro.release();
							waveIntro = null;
							state = 2;
							break;
						case -5:
						case 53:
							if (waveIntro.finished) {
								waveIntro.release();
								waveIntro = null;
								state = 2;
							}
							break;
						}
					}
					break;
				case 29:
					if (waveIntro != null && waveIntro.isReady()) {
						switch (lastKey) {
						case -7:
							waveIntro.release();
							waveIntro = null;
							// Back skips the remaining victory dialogue, so scoring runs on the
							// next frame.
							waveRows = null;
							break;
						case -5:
						case 53:
							if (waveIntro.finished) {
								waveIntro.release();
								waveIntro = null;
							}
							break;
						}
					}
					break;
				case 18:
					if (roleMenu.isReady()) {
						switch (lastKey) {
						case -7:
							roleMenu.release();
							roleMenu = null;
							player.strike();
							player = null;
							titleMenu = new SpinnerPanel();
							state = 1;
							break;
						case -6:
						case -5:
						case 53:
							switch (roleMenu.getSelected()) {
							case 0:
								roleMenu.release();
								roleMenu = null;
								// Continue rebuilds the saved stage and starts the player at
								// segment 0; starting over deletes the role save first.
								initLevel(false);
								player.moveToSegment(0);
								loadSpawnTables(0);
								player.respawn(true);
								state = 2;
								break;
							case 1:
								roleMenu.release();
								roleMenu = null;
								deleteRecord(0);
								characterSelect = new CharacterIntroScreen(characterUnlocked);
								player = new Player2(roleTypes[0]);
								loadSpawnTables(player.getSegment());
								player.setPosition(173, 187);
								player.moveToSegment(3);
								state = 23;
								break;
							}
							break;
						}
					}
					break;
				case 15:
					if (achievementList.isReady()) {
						switch (lastKey) {
						case -7:
							achievementList.release();
							achievementList = null;
							state = 1;
							break;
						case -5:
						case -6:
						case 53:
							detailScreen = new AchievementPanel(achievementList.getPage(), achievementList.getCursor());
							state = 16;
							break;
						}
					}
					break;
				case 19:
					if (achievementList.isReady()) {
						switch (lastKey) {
						case -7:
							achievementList.release();
							achievementList = null;
							state = 14;
							break;
						case -5:
						case -6:
						case 53:
							detailScreen = new AchievementPanel(achievementList.getPage(), achievementList.getCursor());
							state = 20;
							break;
						}
					}
					break;
				case 22:
					if (endingScene.isReady()) {
						switch (lastKey) {
						case -7:
							endingScene.release();
							endingScene = null;
							titleMenu = new SpinnerPanel();
							state = 1;
							break;
						}
					}
					break;
				case 23:
					if (characterSelect.isReady()) {
						switch (lastKey) {
						case -7:
							characterSelect = null;
							player = null;
							projectiles.removeAllElements();
							clearImageCache();
							clearSpriteCache();
							titleMenu = new SpinnerPanel();
							state = 1;
							break;
						case -5:
						case -6:
						case 53:
							// Role index 2 must be bought first; once bought, characterUnlocked is
							// saved and the screen enables the role. Confirming any other role
							// clears the preview graphics and opens the story.
							if (characterSelect.getIndex() == 2 && !characterUnlocked) {
								if (requestPurchase("角色特雷莎拥有最强的属性，并且她的剧情里隐藏着最终的秘密，开启本角色只需2元，是否开启？", "03")) {
									Purchase.record("03", 0);
									characterUnlocked = true;
									saveSettings();
									characterSelect.enabled = true;
								}
							} else {
								characterSelect.release();
								characterSelect = null;
								projectiles.removeAllElements();
								clearImageCache();
								clearSpriteCache();
								storyScreen = new ProgressScreen();
								state = 25;
							}
							break;
						}
					}
					break;
				case 25:
					if (storyScreen.isReady()) {
						switch (lastKey) {
						case -7:
						case -5:
						case 53:
							// Confirm advances the story. At its end, stage 0 starts through
							// initLevel(true), which clears the six grades.
							if (storyScreen.isFinished()) {
								storyScreen.dispose();
								storyScreen = null;
								stage = 0;
								initLevel(true);
								player.moveToSegment(0);
								loadSpawnTables(0);
								player.respawn(true);
								state = 2;
							} else {
								storyScreen.advance();
							}
							break;
						}
					}
					break;
				case 26:
					if (confirmDialog.isReady()) {
						confirmDialog.onKey(lastKey);
						switch (lastKey) {
						case -7:
							confirmDialog.release();
							confirmDialog = null;
							state = 1;
							break;
						case -6:
						case -5:
						case 53:
							switch (confirmDialog.getSelectedIndex()) {
							// Option 0 of the exit dialogue ends the MIDlet.
							case 0:
								midlet.destroyApp(true);
								midlet.notifyDestroyed();
								break;
							case 1:
								confirmDialog.release();
								confirmDialog = null;
								state = 1;
								break;
							}
							break;
						}
					}
					break;
				case 27:
					if (confirmDialog.isReady()) {
						confirmDialog.onKey(lastKey);
						switch (lastKey) {
						case -7:
							confirmDialog.release();
							confirmDialog = null;
							state = 5;
							break;
						case -6:
						case -5:
						case 53:
							switch (confirmDialog.getSelectedIndex()) {
							case 0:
								deleteRecord(1);
								deleteRecord(0);
								confirmDialog.release();
								confirmDialog = null;
								state = 5;
								break;
							case 1:
								confirmDialog.release();
								confirmDialog = null;
								state = 5;
								break;
							}
							break;
						}
					}
					break;
				case 28:
					if (confirmDialog.isReady()) {
						confirmDialog.onKey(lastKey);
						switch (lastKey) {
						case -7:
							confirmDialog.release();
							confirmDialog = null;
							state = 5;
							break;
						case -6:
						case -5:
						case 53:
							switch (confirmDialog.getSelectedIndex()) {
							case 0:
								deleteRecord(0);
								confirmDialog.release();
								confirmDialog = null;
								state = 5;
								break;
							case 1:
								confirmDialog.release();
								confirmDialog = null;
								state = 5;
								break;
							}
							break;
						}
					}
					break;
				case 30:
					if (resultScreen.isReady()) {
						switch (lastKey) {
						case -6:
							// After the last stage the reward panel comes first. Otherwise new
							// achievements show if there are any, or else the next stage loads.
							if (stage == 5) {
								rewardScreen = new SlotPanel(stageStars, rankIndex);
								state = 31;
							} else {
								if (unlockedCount > 0) {
									stageAchievements = new AchievementScreen(getUnlockedIds(), stage);
									state = 17;
								} else {
									nextStage();
								}
							}
							resultScreen.dispose();
							resultScreen = null;
							break;
						}
					}
					break;
				case 31:
					if (rewardScreen.isReady()) {
						switch (lastKey) {
						case -6:
							if (unlockedCount > 0) {
								stageAchievements = new AchievementScreen(getUnlockedIds(), stage);
								state = 17;
							} else {
								if (musicLevel > 0) {
									music.stop();
									music = null;
									musicId = 553648131;
									music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
									music.setVolume(musicLevel * 25);
									music.play();
								}
								endingScene = new CreditsScreen();
								state = 22;
							}
							rewardScreen.release();
							rewardScreen = null;
							break;
						}
					}
					break;
				case 3:
					if (this.helpScreen.isReady()) {
						switch (lastKey) {
						case -7:
							this.helpScreen.release();
							this.helpScreen = null;
							if (state == 9) {
								state = 14;
								break;
							}
							this.state = 1;
							break;
						}
					}
					break;
				case 35:
					if (this.helpScreen.isReady()) {
						switch (lastKey) {
						case -7:
							this.helpScreen.release();
							this.helpScreen = null;
							this.state = 14;
							break;
						}
					}
					break;
				}
			}
			repaint();
			try {
				// Sleeps for what is left of an 80 ms frame, but at least 1 ms: 30 ms of work
				// gives 50 ms of sleep, and 100 ms gives 1.
				Thread.sleep(Math.max(1L, 80L - (System.currentTimeMillis() - startTime)));
			} catch (InterruptedException interruptedEx) {
				continue;
			}
		}
	}

	public static String toHex(int ix) {
		return Integer.toHexString(ix);
	}

	/**
	 * Drops every slot whatever its count; used when leaving the character preview.
	 */
	private static void clearImageCache() {
		for (int i = 0; i < 50; i++) {
			imageKeys[i] = null;
			imageCache[i] = null;
			imageRefs[i] = 0;
		}
	}

	/**
	 * Frees slots whose count is 0 or less, which includes graphics that were only preloaded.
	 */
	private static void clearUnusedCaches() {
		for (int i = 0; i < imageCache.length; i++) {
			if (imageRefs[i] <= 0) {
				imageKeys[i] = null;
				imageCache[i] = null;
				imageRefs[i] = 0;
			}
		}
		for (int i = 0; i < spriteKeys.length; i++) {
			if (spriteRefs[i] <= 0) {
				spriteKeys[i] = null;
				spriteCache[i] = null;
				spriteRefs[i] = 0;
			}
		}
	}

	/**
	 * Finds the slot by object identity and lowers its count; with clear set, the slot is freed
	 * when the count reaches 0. An image that is not in the cache is ignored.
	 */
	public static void releaseImage(Image img, boolean clear) {
		for (int i = 0; i < imageCache.length; i++) {
			if (img == imageCache[i]) {
				imageRefs[i]--;
				if (imageRefs[i] <= 0 && clear) {
					imageKeys[i] = null;
					imageCache[i] = null;
					imageRefs[i] = 0;
				}
				break;
			}
		}
	}

	/**
	 * Returns the cached image for the path and adds a reference, or decodes it into the first
	 * free slot with a count of 1. The key is lowercased, so paths differing only in case share a
	 * slot. If decoding fails, the slot keeps the key with a null image.
	 */
	public static Image loadImage(String s) {
		int i = 0;
		Image img = null;
		String key = s.toLowerCase();
		for (i = 0; i < imageKeys.length; i++) {
			if (imageKeys[i] != null && key.compareTo(imageKeys[i]) == 0) {
				imageRefs[i]++;
				return imageCache[i];
			}
		}
		for (i = 0; i < imageKeys.length; i++) {
			if (imageKeys[i] == null) {
				imageKeys[i] = key;
				imageRefs[i] = 1;
				imageCache[i] = decodeImage(s);
				return imageCache[i];
			}
		}
		return null;

	}

	/**
	 * Caches an image with a count of 0 unless the path is already cached, so a later loadImage
	 * finds it without decoding.
	 */
	private static void preloadImage(String s) {
		int i = 0;
		Image img = null;
		String key = s.toLowerCase();
		for (i = 0; i < imageKeys.length; i++) {
			if (imageKeys[i] != null && key.compareTo(imageKeys[i]) == 0) {
				return;
			} else
				continue;
		}
		for (i = 0; i < imageKeys.length; i++) {
			if (imageKeys[i] == null) {
				imageKeys[i] = key;
				imageRefs[i] = 0;
				imageCache[i] = decodeImage(s);
				return;
			} else
				continue;
		}
	}

	/**
	 * Works like preloadImage, but for sprites.
	 */
	private static void preloadSprite(String s) {
		int i = 0;
		Sprite sprite = null;
		String key = s.toLowerCase();
		for (i = 0; i < spriteKeys.length; i++) {
			if (spriteKeys[i] != null && key.compareTo(spriteKeys[i]) == 0) {
				return;
			} else
				continue;
		}
		for (i = 0; i < spriteKeys.length; i++) {
			if (spriteKeys[i] == null) {
				spriteKeys[i] = s;
				spriteRefs[i] = 0;
				spriteCache[i] = new Sprite(s);
				return;
			} else
				continue;
		}
	}

	public static Sprite loadSprite(String s) {
		int i = 0;
		Sprite sprite = null;
		String key = s.toLowerCase();
		for (i = 0; i < spriteKeys.length; i++) {
			if (spriteKeys[i] != null && key.compareTo(spriteKeys[i]) == 0) {
				spriteRefs[i]++;
				return spriteCache[i];
			} else
				continue;
		}
		for (i = 0; i < spriteKeys.length; i++) {
			if (spriteKeys[i] == null) {
				spriteKeys[i] = s;
				spriteRefs[i] = 1;
				spriteCache[i] = new Sprite(s);
				return spriteCache[i];
			} else
				continue;
		}
		return null;
	}

	/**
	 * Matches on the sprite's key, lowers that slot's count and releases the sprite's image as
	 * well; with clear set, a slot at 0 or below is freed.
	 */
	public static void releaseSprite(Sprite sprite, boolean clear) {
		for (int i = 0; i < spriteKeys.length; i++) {
			if (spriteKeys[i] != null && sprite.key.equals(spriteKeys[i])) {
				spriteRefs[i]--;
				releaseImage(sprite.image, clear);
				if (spriteRefs[i] <= 0 && clear) {
					spriteKeys[i] = null;
					spriteCache[i] = null;
					spriteRefs[i] = 0;
				}
				break;
			}
		}
	}

	private static void clearSpriteCache() {
		for (int i = 0; i < 50; i++) {
			spriteKeys[i] = null;
			spriteCache[i] = null;
			spriteRefs[i] = 0;
		}
	}

	/**
	 * Returns null and prints the path when the resource cannot be decoded.
	 */
	private static Image decodeImage(String s) {
		Image img = null;
		try {
			img = Image.createImage(s);
		} catch (IOException e) {
			System.out.println(new StringBuffer(String.valueOf(s)).append(" = null").toString());
		}
		return img;
	}

	/**
	 * Reads a resource one byte at a time into memory. For a missing resource getResourceAsStream
	 * returns null and the read fails, so the error is printed and null returned.
	 */
	public static byte[] readResource(String s) {
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		int i = 0;
		try {
			is = new Object().getClass().getResourceAsStream(s);
			bos = new ByteArrayOutputStream();
			while ((i = is.read()) != -1)
				bos.write(i);
			byte[] arrayOfByte = bos.toByteArray();
			return arrayOfByte;
		} catch (Exception e) {
			System.out.println(new StringBuffer("==").append(e).toString());
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			try {
				if (bos != null)
					bos.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Splits at each separator found after position 0: "3,5,7" gives {"3", "5", "7"}, and a string
	 * with no separator gives a one-element array. A separator at the very start stops the
	 * splitting there.
	 */
	public static String[] splitString(String s, char changeChar) {
		Vector parts = new Vector();
		int index = 0;
		while ((index = s.indexOf(changeChar)) > 0) {
			parts.addElement(s.substring(0, index));
			s = s.substring(index + 1);
		}
		parts.addElement(s);
		String[] str = new String[parts.size()];
		int i = 0;
		while (i < parts.size()) {
			str[i] = ((String) parts.elementAt(i));
			i++;
		}
		parts.removeAllElements();
		return str;
	}

	/**
	 * Sizes the shot tables for route segment stg of the current player and reads each slot's
	 * interval from column 6 of its item row; player must already be set. The timers start at 0.
	 */
	public static void loadSpawnTables(int stg) {
		shotIntervals = new int[player.getRouteLength(stg)];
		shotTimers = new int[player.getRouteLength(stg)];
		int i = 0;
		while (i < shotIntervals.length) {
			shotIntervals[i] = Integer.parseInt(itemTable[player.getRouteValue(stg, i)][6]);
			i++;
		}
	}

	/**
	 * Each group waits out its start delay, then spawns a wave every cellTable[row][0] + 1 frames
	 * until its wave count reaches zero. cleanupLists then drops the group. With an interval of
	 * 10, ticks counts 0..10 and the wave appears on the 11th frame.
	 */
	private void updateSpawns() {
		int i = 0;
		while (i < this.spawnGroups.size()) {
			LevelInfo info = (LevelInfo) this.spawnGroups.elementAt(i);
			if (info.delay > 0) {
				info.delay -= 1;
			} else if (info.spawnsLeft > 0) {
				if (info.ticks >= Integer.parseInt(cellTable[info.cellIndex][0])) {
					int cellIdx = info.cellIndex;
					int enemyType = Integer.parseInt(cellTable[cellIdx][5]) & 0xFFFFFF;

					int j = 0;
					// One unit is spawned per slot. Columns 3 and 4 of the cell row give each
					// unit's x and y.
					while (j < waveX[cellIdx].length) {
						spawnCount++;
						StageActor enemy = new StageActor(enemyType);

						enemy.x = (waveX[cellIdx][j]);
						enemy.y = (waveY[cellIdx][j]);
						enemy.boss = Integer.parseInt(cellTable[cellIdx][2]) != 0;
						// Spawned units get a quarter more health: 40 becomes 50, and with integer
						// division 10 becomes 12.
						enemy.maxHealth = (enemy.maxHealth / 4 + enemy.maxHealth);
						enemy.health = enemy.maxHealth;

						this.units.addElement(enemy);

						// A boss unit clears held directions, loads its bar images, queues this
						// stage's boss dialogue and switches to the boss track.
						if (enemy.boss) {
							clearUnusedCaches();
							bossMusic = true;

							player.setState(0);
							enemy.loadBarImages();
							loadWave(bossIds[stage]);
							if (musicLevel > 0) {
								music.stop();
								music = null;
								musicId = 553648130;
								music = new SoundLoop(new StringBuffer("/mid/").append(Integer.toHexString(musicId)).append(".mid").toString(), "audio/midi");
								music.setVolume(musicLevel * 25);
								music.play();
							}
						}

						j++;
					}

					info.spawnsLeft -= 1;
					info.ticks = 0;
				} else {
					info.ticks += 1;
				}
			}

			i++;
		}
	}

	/**
	 * Each route slot fires a volley when its timer reaches the slot's interval, then resets and
	 * keeps counting, so an interval of 3 fires every third frame. A volley holds as many shots as
	 * column 4 of the item row, spread by the step in column 5.
	 */
	private static void firePlayerShots() {
		if (player == null)
			return;
		if (!player.destroyed && !player.frozen && player.canAct()) {
			int i = 0;
			while (i < shotTimers.length) {
				if (shotTimers[i] >= shotIntervals[i]) {
					shotTimers[i] = 0;
					int shotType = player.getRouteValue(player.getSegment(), i);
					int count = Integer.parseInt(itemTable[shotType][4]);
					int spread = Integer.parseInt(itemTable[shotType][5]);

					for (int shot = 0; shot < count; shot++) {

						projectiles.addElement(new PathEnemy(shotType, true));
						PathEnemy projectile = (PathEnemy) projectiles.elementAt(projectiles.size() - 1);
						// Fans the shots around the base angle. Even counts pair off
						// symmetrically: 4 shots with spread 10 turn by -5, +5, -15 and +15. Odd
						// counts keep shot 0 straight: 5 shots turn by 0, -10, +10, -20 and +20.
						if (count % 2 == 0) {
							if (shot % 2 == 0)
								projectile.setAngle(projectile.angle - spread / 2 - spread * (shot / 2));
							else {
								projectile.setAngle(projectile.angle + spread / 2 + spread * (shot / 2));
							}
						} else if (shot != 0) {
							if (shot % 2 == 1)
								projectile.setAngle(projectile.angle - spread * (shot / 2 + 1));
							else {
								projectile.setAngle(projectile.angle + spread * ((shot - 1) / 2 + 1));
							}
						}

						if (map != null) {
							// Shots are placed in screen x: the player's x minus the map's scroll
							// offset.
							projectile.setPosition(player.x - map.offsetX, player.y);
						} else {
							projectile.setPosition(player.x, player.y);
						}
					}
				}

				shotTimers[i] += 1;
				i++;
			}
		}
	}

	/**
	 * Fires shots of item row cellIdx from the anchor. When column 1 is 2 it fires one bullet
	 * aimed at the player; otherwise it fires a fan laid out as for player shots.
	 */
	public static void fireEnemyShots(int cellIdx, int anchorX, int anchorY) {
		int j;
		if (Integer.parseInt(itemTable[cellIdx][1]) == 2) {

			PathEnemy bullet = new PathEnemy(cellIdx, false);
			bullet.setPosition(anchorX, anchorY);

			j = player.x - map.offsetX;
			int playerY = player.y;
			int tdx = Math.abs(j - bullet.x);
			int tdy = Math.abs(playerY - bullet.y);

			if (tdx + tdy != 0) {
				// Splits the bullet speed over the two axes in proportion to the distance on each,
				// then points both signs toward the player. Speed 6 with distances 30 and 10 gives
				// dx 4 and dy 1 after integer division. A bullet on the player's spot goes
				// straight down at full speed.
				bullet.dx = (tdx * bullet.speed / (tdx + tdy));
				bullet.dy = (tdy * bullet.speed / (tdx + tdy));

				if (j < anchorX)
					bullet.dx = (-bullet.dx);
				if (playerY < anchorY)
					bullet.dy = (-bullet.dy);
			} else {
				bullet.dx = 0;
				bullet.dy = bullet.speed;
			}

			bullets.addElement(bullet);
		} else {
			j = Integer.parseInt(itemTable[cellIdx][4]);
			int spread = Integer.parseInt(itemTable[cellIdx][5]);

			for (int drop = 0; drop < j; drop++) {

				PathEnemy bullet = new PathEnemy(cellIdx, false);

				if (j % 2 == 0) {
					if (drop % 2 == 0)
						bullet.setAngle(bullet.angle - spread / 2 - spread * (drop / 2));
					else {
						bullet.setAngle(bullet.angle + spread / 2 + spread * (drop / 2));
					}
				} else if (drop != 0) {
					if (drop % 2 == 1)
						bullet.setAngle(bullet.angle - spread * (drop / 2 + 1));
					else {
						bullet.setAngle(bullet.angle + spread * ((drop - 1) / 2 + 1));
					}
				}

				bullet.setPosition(anchorX, anchorY);
				bullets.addElement(bullet);
			}
		}
	}

	/**
	 * Every unit without boss set that is not already destroyed is marked destroyed and leaves its
	 * drop if its unit row has one. All enemy bullets are frozen so cleanupLists removes them.
	 */
	public static void markFinished() {
		for (int i = 0; i < units.size(); i++) {
			StageActor enemy = (StageActor) units.elementAt(i);
			if (!enemy.boss && !enemy.destroyed) {
				enemy.destroyed = true;
				int maxDrop = Integer.parseInt(unitTable[enemy.kind][2]);
				if (enemy.destroyed && maxDrop > 0) {
					drops.addElement(new BouncingEnemy(maxDrop, enemy.x, enemy.y));
				}
			}
		}

		for (int j = 0; j < bullets.size(); j++) {
			PathEnemy bullet = (PathEnemy) bullets.elementAt(j);

			bullet.frozen = true;
		}
	}

	/**
	 * Updates every unit, then deals 10 contact damage for each live unit touching the player
	 * while the player's flash timer is 0 or less. With a segment above 0, a hit effect shows too.
	 */
	private static void updateUnits() {
		if (units.size() <= 0)
			return;

		for (int i = 0; i < units.size(); i++) {
			StageActor enemy = (StageActor) units.elementAt(i);
			enemy.update();

			if (enemy.destroyed || enemy.frozen) {
				continue;
			}

			if (player.getFlashTimer() <= 0) {
				if (enemy.overlaps(player)) {
					if (player.getSegment() > 0) {
						addEffect(1, player.x, player.y);
					}
					player.damage(10, true);
				}
			}

		}
	}

	private void updateDrops() {
		if (drops.size() <= 0)
			return;

		for (int i = 0; i < drops.size(); i++) {
			BouncingEnemy drop = (BouncingEnemy) drops.elementAt(i);

			drop.update();

			if (drop.frozen)
				continue;

			if (drop.overlaps(player)) {
				// totalPickups counts pickups across stages and is saved with the achievements. The
				// 20th pickup unlocks 9 and the 50th unlocks 19.
				totalPickups++;
				if (totalPickups >= 50) {
					unlockAchievement(19);
				} else if (totalPickups >= 20) {
					unlockAchievement(9);
				}

				// drop.kind picks the pickup: 1 heals, 0 powers up and 2 adds a special. The flash
				// effect is skipped when the matching cap is already reached.
				switch (drop.kind) {
				case 1:
					addEffect(2, drop.x, drop.y);
					player.heal();
					break;
				case 0:
					if (!player.isMaxPower()) {
						addEffect(0, drop.x, drop.y);
					}
					player.advance(1);

					if (player.isMaxPower()) {
						unlockAchievement(8);
					}
					break;
				case 2:
					if (!player.hasMaxSpecials()) {
						addEffect(3, drop.x, drop.y);
					}
					player.addSpecial();
					break;
				}

				drop.frozen = true;
			}

		}
	}

	/**
	 * Releases and removes all units, bullets, projectiles, drops, spawn groups and the map's
	 * sprites, sets map to null, then frees unused cache slots; it reads map, so a stage must be
	 * loaded. clearGraphics also releases the HUD sprite and images, and the victory path passes
	 * false to keep them for the next stage.
	 */
	private void resetBattle(boolean clearGraphics) {
		for (int i = 0; i < units.size(); i++) {
			StageActor enemy = (StageActor) units.elementAt(i);
			enemy.release();
		}
		units.removeAllElements();

		for (int i = 0; i < bullets.size(); i++) {
			PathEnemy bullet = (PathEnemy) bullets.elementAt(i);
			bullet.releaseSprites();
		}
		bullets.removeAllElements();

		for (int i = 0; i < projectiles.size(); i++) {
			PathEnemy projectile = (PathEnemy) projectiles.elementAt(i);
			projectile.releaseSprites();
		}
		projectiles.removeAllElements();
		this.spawnGroups.removeAllElements();

		for (int i = 0; i < drops.size(); i++) {
			BouncingEnemy gem = (BouncingEnemy) drops.elementAt(i);
			gem.releaseSprites();
		}
		drops.removeAllElements();

		TileMap m = map;
		if (m.sprites != null) {
			for (int j = 0; j < m.sprites.length; j++) {
				releaseSprite(m.sprites[j], true);
			}
			m.sprites = null;
		}
		map = null;
		if (clearGraphics) {
			releaseSprite(this.hudSprite, true);
			this.hudSprite = null;

			for (int i = 0; i < this.hudImages.length; i++) {
				releaseImage(this.hudImages[i], true);
			}
			this.hudImages = null;
		}
		clearUnusedCaches();
	}

	/**
	 * Removes frozen units, projectiles, bullets and drops, spent spawn groups and finished
	 * effects, releasing their graphics. removed counts earlier removals, so that elementAt(i -
	 * removed) reads the element now at that position.
	 */
	private void cleanupLists() {
		int removed = 0;
		for (int i = 0; i < this.units.size(); i++) {
			StageActor enemy = (StageActor) this.units.elementAt(i - removed);
			if (enemy.frozen) {
				enemy.release();

				// Only units flagged killed count as kills; that flag is set when shots empty
				// their health. totalKills thresholds of 30, 80, 150 and 300 unlock 6, 7, 16 and
				// 17.
				if (enemy.killed) {
					killCount++;
					this.totalKills++;
					if (this.totalKills >= 300) {
						unlockAchievement(17);
					} else if (this.totalKills >= 150) {
						unlockAchievement(16);
					} else if (this.totalKills >= 80) {
						unlockAchievement(7);
					} else if (this.totalKills >= 30) {
						unlockAchievement(6);
					}
				}

				// A projectile's counter holds a unit's index plus 1, or 0 for none. The removed
				// unit's entry becomes 0 and higher entries move down by one, so removing index 1
				// turns 4 into 3.
				for (int j = 0; j < projectiles.size(); j++) {
					PathEnemy proj = (PathEnemy) projectiles.elementAt(j);
					if (proj.counter - 1 == i - removed) {
						proj.counter = 0;
					} else if (proj.counter - 1 > i - removed) {
						proj.counter -= 1;
					}
				}

				// Removing a boss unit tells the player and sets bossRemoved, which makes the run
				// loop call markFinished.
				if (enemy.boss) {
					player.flyOff();
					this.bossRemoved = true;
				}

				units.removeElementAt(i - removed);
				removed++;
			}
		}

		removed = 0;
		for (int i = 0; i < projectiles.size(); i++) {
			PathEnemy proj = (PathEnemy) projectiles.elementAt(i - removed);
			if (proj.frozen) {
				proj.releaseSprites();
				projectiles.removeElementAt(i - removed);
				removed++;
			}
		}

		removed = 0;
		for (int i = 0; i < bullets.size(); i++) {
			PathEnemy unit = (PathEnemy) bullets.elementAt(i - removed);
			if (unit.frozen) {
				unit.releaseSprites();
				bullets.removeElementAt(i - removed);
				removed++;
			}
		}

		removed = 0;
		for (int i = 0; i < this.spawnGroups.size(); i++) {
			LevelInfo groupInfo = (LevelInfo) this.spawnGroups.elementAt(i - removed);
			if (groupInfo.spawnsLeft <= 0) {
				this.spawnGroups.removeElementAt(i - removed);
				removed++;
			}
		}

		if (drops.size() > 0) {
			removed = 0;
			for (int i = 0; i < drops.size(); i++) {
				BouncingEnemy drop = (BouncingEnemy) drops.elementAt(i - removed);
				if (drop.frozen) {
					drop.releaseSprites();
					drops.removeElementAt(i - removed);
					removed++;
				}
			}
		}

		removed = 0;
		for (int i = 0; i < effects.size(); i++) {
			Sprite effect = (Sprite) effects.elementAt(i - removed);
			if (effect.finished) {
				// Passes false so the shared effect image stays cached.
				releaseSprite(effect, false);
				effects.removeElementAt(i - removed);
				removed++;
			}
		}
	}

	/**
	 * Moves player shots and tests each against the units in order; a shot is used up on its first
	 * hit, so it hits at most one unit. It then moves enemy bullets and tests them against the
	 * player.
	 */
	private static void updateCollisions() {
		for (int i = 0; i < projectiles.size(); i++) {
			PathEnemy projectile = (PathEnemy) projectiles.elementAt(i);
			projectile.update();

			if (projectile.frozen || projectile.destroyed)
				continue;
			for (int j = 0; j < units.size(); j++) {
				StageActor unit = (StageActor) units.elementAt(j);

				if (unit.frozen || unit.destroyed || !unit.solid)
					continue;
				if (projectile.overlaps(unit)) {
					// Shot damage is the shot's type value. A unit with moving set absorbs the
					// shot without losing health.
					int dmg = projectile.type;
					if (!unit.moving) {
						unit.health -= dmg;
						if (unit.health <= 0) {
							unit.destroyed = true;
							unit.killed = true;
						}
					}
					projectile.destroyed = true;
					int maxDrop = Integer.parseInt(unitTable[unit.kind][2]);
					if (unit.destroyed) {
						// Destroying these units changes the frame of the first unit of type 3 or 30.
						switch (unit.kind) {
						case 15: {
							StageActor boss = null;
							for (int k = 0; k < units.size(); k++) {
								StageActor candidate = (StageActor) units.elementAt(k);
								if (candidate.kind == 3 || candidate.kind == 30) {
									boss = candidate;
									break;
								}
							}
							if (boss != null && !boss.frozen && !boss.destroyed && boss.solid) {
								switch (boss.sprite.getVariant()) {
								case 7:
									boss.sprite.setFrame(9);
									break;
								case 8:
									boss.sprite.setFrame(10);
									break;
								}
							}
							break;
						}
						case 19: {
							StageActor boss = null;
							for (int k = 0; k < units.size(); k++) {
								StageActor candidate = (StageActor) units.elementAt(k);
								if (candidate.kind == 3 || candidate.kind == 30) {
									boss = candidate;
									break;
								}
							}
							if (boss != null && !boss.frozen && !boss.destroyed && boss.solid) {
								switch (boss.sprite.getVariant()) {
								case 7:
									boss.sprite.setFrame(8);
									break;
								case 9:
									boss.sprite.setFrame(10);
									break;
								}
							}
							break;
						}
						}
					}
					// A destroyed unit leaves a pickup when column 2 of its unit row is above 0.
					if (unit.destroyed && maxDrop > 0) {
						drops.addElement(new BouncingEnemy(maxDrop, unit.x, unit.y));
					}
					break;
				}
			}
		}

		for (int i = 0; i < bullets.size(); i++) {
			PathEnemy unit = (PathEnemy) bullets.elementAt(i);
			unit.update();

			if (unit.frozen || unit.destroyed)
				continue;
			if (unit.overlaps(player)) {
				if (player.getFlashTimer() <= 0) {
					// While the flash timer is above 0, the bullet does no damage but is still
					// used up.
					player.damage(unit.type, false);
				}

				unit.destroyed = true;
			}
		}
	}

	private static void drawProjectiles(Graphics g) {
		if (projectiles.size() <= 0)
			return;

		for (int i = 0; i < projectiles.size(); i++) {
			PathEnemy projectile = (PathEnemy) projectiles.elementAt(i);
			projectile.paint(g);
		}
	}

	public static void setDefaultClip(Graphics g) {
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Breaks text into lines no wider than maxWidth in the default font, and also at '\n' and '|',
	 * which are dropped. The character that overflows starts the next line: with 10-pixel
	 * characters and width 25, "abcd" gives "ab" and "cd".
	 */
	public static String[] wrapText(String text, int maxWidth) {
		int lineStart = 0;
		int lineEnd = 0;
		int lineWidth = 0;
		Vector lines = new Vector(90);

		for (int i = 0; i < text.length(); i++) {
			lineWidth += defaultFont.charWidth(text.charAt(i));

			if ((lineWidth > maxWidth) || (text.charAt(i) == '\n') || (text.charAt(i) == '|')) {
				lineEnd = i;
				lines.addElement(new String(text.substring(lineStart, lineEnd)));
				lineStart = i;
				if ((text.charAt(i) != '\n') && (text.charAt(i) != '|')) {
					lineWidth = defaultFont.charWidth(text.charAt(i));
				} else {
					lineStart++;
					lineWidth = 0;
				}
			}
		}
		if (lineEnd < text.length()) {
			if ((text.charAt(lineEnd) == '\n') || (text.charAt(lineEnd) == '|')) {
				lineEnd++;
			}
			lines.addElement(new String(text.substring(lineEnd, text.length())));
		}

		String[] lineArray = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			lineArray[i] = ((String) lines.elementAt(i));
		}
		return lineArray;
	}

	/**
	 * Builds a black image of the given size and rebuilds it with alpha 160 in every pixel, giving
	 * a translucent shade.
	 */
	public static Image createDimImage(int x, int width, int height, int alpha) {
		Image image = Image.createImage(width, height);

		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, width, height);

		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);

		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = (160 << 24) | (rgb[i] & 0xFFFFFF);
		}

		image = Image.createRGBImage(rgb, width, height, true);

		return image;
	}

	/**
	 * Any record in the role store means a save exists. Opening creates the store when missing,
	 * and errors count as no save.
	 */
	private static boolean hasRoleSave() {
		boolean exists = false;
		try {
			RecordStore rs = RecordStore.openRecordStore("wzzj_role", true);
			if (rs.getNumRecords() > 0) {
				exists = true;
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return exists;
	}

	/**
	 * The store is opened with create set and closed before deleting, so deleting a store that did
	 * not exist does not fail. Index 0 is the role save and 1 the achievements; deleting 1 also
	 * resets their in-memory counters and flags.
	 */
	private void deleteRecord(int index) {
		String[] recordNames = { "wzzj_role", "wzzj_ach" };

		if ((index < 0) || (index >= recordNames.length)) {
			return;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(recordNames[index], true);
			rs.closeRecordStore();

			RecordStore.deleteRecordStore(recordNames[index]);

			if (index == 1) {
				this.totalKills = 0;
				this.totalPickups = 0;
				this.chapterCleared = false;
				for (int i = 0; i < this.unlocks.length; i++) {
					this.unlocks[i] = false;
				}
				for (int i = 0; i < achieved.length; i++)
					achieved[i] = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean introSeen;

	private boolean characterUnlocked;

	/**
	 * Rewrites the store from scratch, so the two booleans are always record 1, which the
	 * constructor reads.
	 */
	private void saveSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore("wzzj_sms", true);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore("wzzj_sms");

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(this.introSeen);
			dos.writeBoolean(this.characterUnlocked);

			byte[] bytes = baos.toByteArray();

			rs = RecordStore.openRecordStore("wzzj_sms", true);
			rs.addRecord(bytes, 0, bytes.length);
			rs.closeRecordStore();

			baos.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each save replaces the whole store. The role record holds stage + 1, the player kind and the
	 * six grades (32 bytes). The achievement record holds two ints, the cleared flag, three role
	 * flags and 22 achievement flags (34 bytes), and loadRecord reads them in the same order.
	 */
	private void saveRecord(int index) {
		String[] names = { "wzzj_role", "wzzj_ach" };

		if ((index < 0) || (index >= names.length)) {
			return;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(names[index], true);
			rs.closeRecordStore();

			RecordStore.deleteRecordStore(names[index]);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			switch (index) {
			case 0:
				dos.writeInt(stage + 1);
				dos.writeInt(player.kind);
				for (int i = 0; i < stageStars.length; i++) {
					dos.writeInt(stageStars[i]);
				}
				break;
			case 1:
				dos.writeInt(this.totalKills);
				dos.writeInt(this.totalPickups);
				dos.writeBoolean(this.chapterCleared);
				for (int i = 0; i < this.unlocks.length; i++) {
					dos.writeBoolean(this.unlocks[i]);
				}
				for (int i = 0; i < achieved.length; i++) {
					dos.writeBoolean(achieved[i]);
				}
			}
			byte[] bytes = baos.toByteArray();

			rs = RecordStore.openRecordStore(names[index], true);
			rs.addRecord(bytes, 0, bytes.length);
			rs.closeRecordStore();

			baos.close();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reading the role record sets stage to the saved stage + 1 and creates the player. An empty
	 * store leaves everything unchanged, and errors are ignored.
	 */
	private void loadRecord(int index) {
		String[] names = { "wzzj_role", "wzzj_ach" };

		if ((index < 0) || (index >= names.length)) {
			return;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore(names[index], true);
			if (rs.getNumRecords() <= 0) {
				rs.closeRecordStore();
				return;
			}
			byte[] bytes = rs.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);

			switch (index) {
			case 0:
				stage = dis.readInt();
				int playerType = dis.readInt();
				player = new Player2(playerType);
				for (int i = 0; i < stageStars.length; i++) {
					stageStars[i] = dis.readInt();
				}
				break;
			case 1:
				this.totalKills = dis.readInt();
				this.totalPickups = dis.readInt();
				this.chapterCleared = dis.readBoolean();
				for (int i = 0; i < this.unlocks.length; i++) {
					this.unlocks[i] = dis.readBoolean();
				}
				for (int i = 0; i < achieved.length; i++) {
					achieved[i] = dis.readBoolean();
				}
				break;
			}

			dis.close();
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Draws the text four times, offset by one pixel in a fixed outline color, then once in
	 * baseColor on top.
	 */
	public static void drawOutlinedText(Graphics g, String s, int xPos, int yPos, int baseColor, int baseColor2, int shadowColor) {
		g.setColor(23946);
		g.drawString(s, xPos - 1, yPos, 0);
		g.drawString(s, xPos + 1, yPos, 0);
		g.drawString(s, xPos, yPos + 1, 0);
		g.drawString(s, xPos, yPos - 1, 0);

		g.setColor(baseColor);
		g.drawString(s, xPos, yPos, 0);
	}

	/**
	 * Logo sequence state: the frame number used in the file name and the loops spent on that
	 * frame.
	 */
	private int logoFrame;
	private int logoTick;
	private Image logo;
	/**
	 * Shared dim overlay built in the constructor.
	 */
	static Image backdrop;
}
