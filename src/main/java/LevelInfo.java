public final class LevelInfo {
    int ticks;
    int spawnsLeft;
    int delay;
    int cellIndex;

    /**
     * The cellTable row holds the interval then the spawn count as decimal strings; parseInt
     * throws on anything else.
     */
    public LevelInfo(int cellIndex, int delay) {
        this.cellIndex = cellIndex;
        spawnsLeft = Integer.parseInt(GameCanvas.cellTable[cellIndex][1]);
        this.delay = delay;
        ticks = Integer.parseInt(GameCanvas.cellTable[cellIndex][0]);
    }
}
