public final class LevelInfo {
    int width;
    int height;
    int stage;
    int levelIndex;

    /**
     * The cellTable row holds width then height as decimal strings; parseInt throws on anything
     * else.
     */
    public LevelInfo(int cellIndex, int stageType) {
        levelIndex = cellIndex;
        height = Integer.parseInt(GameCanvas.cellTable[cellIndex][1]);
        stage = stageType;
        width = Integer.parseInt(GameCanvas.cellTable[cellIndex][0]);
    }
}
