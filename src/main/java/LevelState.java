/** Static level parameters and helpers.
 *  Keeps track of current level and gameplay mode (normal, endless, puzzle rounds...). */
public final class LevelState {
    /** Number of levels in normal mode */
    public static final int MAX_NORMAL_LEVEL = 5;

    /** Maximum level in puzzle mode: */
    public static final int MAX_PUZZLE_LEVEL = 10;

    /** Level titles: */
    public static String[] title_level;

    /** Puzzle shapes, one array per puzzle round.
     *  mask[0] = left offset
     *  mask[1] = top offset
     *  mask[2] = width of shape
     *  mask[3] = height of shape
     *  mask[4] onwards = cells, row by row from the upper left corner
     *
     *  Values in the shape:  0 = empty cell, 1-8 = puzzle pieces.
     */
    private static final int puzzle_mask001[] =
        {0,0,10,4 , 1,2,1,3,1,1,1,2,3,1,1,2,1,3,1,4,2,3,5,1,6,1,1,
         1,3,1,1,2,3,5,6,1,7,1,5,1,4,4,5,4};

    private static final int puzzle_mask002[] =
        {0,0,10,5 , 1,7,7,7,0,0,0,5,5,0,5,3,3,3,0,0,0,2,2,0,0,2,6,6,6,
         0,0,0,4,4,0,4,1,1,1,0,0,0,7,7,0,0,7,5,5,5,0,0,0,3};

    private static final int puzzle_mask003[] =
        {0,0,10,5,3,0,0,4,4,4,4,4,0,0,3,0,5,6,6,6,6,4,0,0,2,4,5,7,7,7,
         8,7,2,0,2,2,6,6,6,6,6,2,2,4,2,4,5,7,7,7,7,7,2,4};

    private static final int puzzle_mask004[] =
        {0,0,10,5,0,0,3,0,2,2,0,3,0,0,3,3,3,7,7,7,7,3,3,3,0,0,0,7,0,0,
         0,7,0,0,4,4,8,8,8,8,8,4,4,4,0,0,7,7,0,0,7,7,0,0};

    private static final int puzzle_mask005[] =
        {0,0,10,4,5,1,3,5,1,3,5,1,3,5,3,0,0,0,0,0,0,0,0,3,1,3,5,1,3,5,
         1,3,5,1,0,0,4,0,6,6,0,4,0,0};

    private static final int puzzle_mask006[] =
        {0,0,10,6,7,3,4,6,1,5,7,3,4,6,2,2,2,2,3,2,8,8,2,7,5,8,2,8,6,1,
         2,8,8,2,4,8,2,8,7,2,2,2,2,5,1,8,2,8,4,6,2,8,8,2,3,8,2,8,5,2,8,8,2,1};
    
    private static final int puzzle_mask007[] =
        {2,0,6,7,0,1,1,1,1,1,8,8,8,8,0,8,1,0,8,0,0,8,8,0,8,0,8,8,1,0,0,0,1,1,
         8,0,0,8,0,8,8,8,8,8,0,0};

    private static final int puzzle_mask008[] =
        {0,0,10,4,1,0,0,0,1,1,0,0,0,1,2,0,0,0,8,0,0,0,0,2,5,6,0,8,8,8,8,0,6,5,
         4,3,7,8,0,8,7,0,3,4};

    private static final int puzzle_mask009[] =
        {0,0,10,3,1,2,3,4,5,5,4,3,2,0,7,6,5,4,3,2,1,8,8,8,1,2,3,7,6,6,7,3,2,1};

    private static final int puzzle_mask010[] =
        {0,0,10,4,0,2,3,3,3,3,3,3,2,0,0,7,0,0,3,3,0,0,7,0,1,1,8,8,8,8,8,8,1,
         1,7,6,5,4,3,3,4,5,6,7};
    private static final int puzzle_mask[][] = {
        puzzle_mask001,
        puzzle_mask002,
        puzzle_mask003,
        puzzle_mask004,
        puzzle_mask005,
        puzzle_mask006,
        puzzle_mask007,
        puzzle_mask008,
        puzzle_mask009,
        puzzle_mask010,
    };

    /** Current level in range [1, MAX_NORMAL_LEVEL] for normal, [1, ...> for endless
     *  or [1, MAX_PUZZLE_LEVEL] in puzzle mode */
    private static int currentLevel = 1;

    /** Gameplay mode: 0 = normal, 1 = endless, 2 = puzzle mode */
    private static byte currentMode = 0;

    /// -------- Level and mode data -----------------------------

    /** Retrieve puzzle gameboard available position and mask value in puzzle mode
     * @param x cell x position:
     * @param y cell y position:
     * @return 0 = not available, 1-8 = puzzle piece */
    public static int getPuzzleCell(int x, int y) {
        // Puzzle index for the current level
        int level = currentLevel - 1;
        // Only the level is checked, not the mode, so this reads the shape for round currentLevel
        // in any mode. Levels above MAX_PUZZLE_LEVEL, as in endless mode, give 0 instead of an
        // index error.
        if (level < 0 || level >= MAX_PUZZLE_LEVEL) {
            return 0;
        }

        // Get puzzle level info
        int[] mask = puzzle_mask[level];
        int offsetX = mask[0];
        int offsetY = mask[1];
        int width = mask[2];
        int height = mask[3];
        // Check range and return mask value
        int puzzleX = x - offsetX;
        int puzzleY = y - offsetY;
        // Cells left of, right of, above or below the shape all read as 0.
        if (puzzleX >= 0 && puzzleX < width) {
            if (puzzleY >= 0 && puzzleY < height) {
                // Cells are stored by row: with width 10, cell (3, 2) relative to the offsets
                // reads mask[4 + 2 * 10 + 3] = mask[27].
                return mask[4 + puzzleY * width + puzzleX];
            }
            return 0;
        }
        return 0;
    }

   /** Checks if given level and mode combination is valid
    * @param level level/round number, 1 ... max
    * @param mode normal/endless/puzzle mode index, 0 ... max
    * @return true if given level + mode combination is supported */
    public static boolean isValidLevel(int level, int mode) {
        // Check level and mode
        if (mode == 0 && level >= 1 && level <= MAX_NORMAL_LEVEL) {
            return true;
        } else if (mode == 1 && level >= 1) {
            // Endless mode has no upper level limit.
            return true;
        } else if (mode == 2 && level >= 1 && level <= MAX_PUZZLE_LEVEL) {
            return true;
        }
        return false;
    }

   /** Checks if current level and mode combination is valid
    * @return true if current level + mode combination is supported */
    public static boolean isValidLevel() {
        return isValidLevel(currentLevel, currentMode);
    }

   /**
    * @return board height in cells */
    public static int getLevelRows() {
        return getLevelRows(currentLevel, currentMode);
    }

   /**
    * @return board height in cells */
    public static int getLevelRows(int level, byte mode) {
        // An invalid combination gives 0 rows, an empty board rather than an error.
        if (!isValidLevel(level, mode)) {
            return 0;
        }
        switch (mode) {
            case 0: return level; // as many rows as the level (normal mode)
            case 1: return 6;
            case 2: return 7;
        }
        return 0; // Default
    }

    public static int getMaxTitleIndex() {
        // Index 1 to 5 maps to title_level and 6 and 7 to the two InputHandler labels, as in
        // getTitleAt.
        return 7;
    }

    /**
    * @return title of the current level */
    public static String getTitle(boolean longTitle) {
        return getTitle(currentLevel, currentMode, longTitle);
    }

   /** Retrieve level/round label.
    * @return level title, or a label followed by the level number */
    public static String getTitle(int level, int mode, boolean longTitle) {
        if (!isValidLevel(level, mode)) {
            return null;
        }
        switch (mode) {
            // title_level must hold at least MAX_NORMAL_LEVEL entries, one per normal level.
            case 0: return title_level[level - 1];
            case 1: return (longTitle ? InputHandler.LEVEL_LONG : InputHandler.LEVEL_SHORT) + " " + level;
            case 2: return (longTitle ? InputHandler.PUZZLE_LONG : InputHandler.PUZZLE_SHORT) + " " + level;
        }
        return null;
    }

   /** Retrieve level title at given index
    * @return title for index 1 ... getMaxTitleIndex(), otherwise null */
    public static String getTitleAt(int index) {
        if (index <= 0 || index > getMaxTitleIndex()) {
            return null;
        }
        if (index <= MAX_NORMAL_LEVEL) {
            return title_level[index - 1];
        } else if (index == 6) {
            return InputHandler.PUZZLE_LONG;
        } else if (index == 7) {
            return InputHandler.ENDLESS_TITLE;
        }
        return null;
    }

   /**
    * @return time limit for this level */
    public static int getTimeLimit() {
        switch (currentMode) {
            case 0: // Normal levels
            // Normal mode falls through to the endless formula: level 1 gets 40 and level 5 gets
            // 80.
            case 1: return 30 + 10 * currentLevel; // endless mode
            case 2: return 80; // Puzzle round
            default:
                return 0;
        }
    }

   /**
    * @return current level in normal and endless mode and round in puzzle mode */
    public static int getLevel() {
        return currentLevel;
    }

   /**
    * @return gameplay mode index */
    public static byte getMode() {
        return currentMode;
    }

   /** Sets new level and gameplay mode
    * @param level new level index
    * @param mode new gameplay mode index */
    public static void setLevelAndMode(int level, int mode) {
        // An invalid combination is ignored without notice, and level and mode keep their previous
        // values.
        if (!isValidLevel(level, mode)) {
            return;
        }
        currentLevel = level;
        // The byte cast loses nothing, because only modes 0 to 2 pass the check above.
        currentMode = (byte) mode;
    }

   /** @return true if currently playing in normal gameplay mode */
    public static boolean isNormalMode() {
        return (currentMode == 0);
    }

   /** @return true if currently playing first normal gameplay mode level */
    public static boolean isFirstNormalLevel() {
        return (currentLevel == 1 && currentMode == 0);
    }

   /** @return true if currently in endless gameplay mode */
    public static boolean isEndlessMode() {
        return (currentMode == 1);
    }

   /** @return true if currently in puzzle mode */
    public static boolean isPuzzleMode() {
        return (currentMode == 2);
    }

   /** @return next level index for given level in the current mode */
    public static int nextLevel(int level) {
        level++;
        // This uses the current mode, not a mode passed with the level. Normal mode stays on the
        // last level, puzzle mode wraps to round 1, and endless mode keeps counting.
        if (currentMode == 0 && level > MAX_NORMAL_LEVEL) {
            level = MAX_NORMAL_LEVEL;
        }
        if (currentMode == 2 && level > MAX_PUZZLE_LEVEL) {
            level = 1;
        }
        return level;
    }

   /** Advance to next normal/endless/puzzle level/round */
    public static void advanceLevel() {
        currentLevel = nextLevel(currentLevel);
    }

    /// -------- Level parameter methods -----------------------------

    /** @return move limit for current level/mode */
    public static int getMoveLimit() {
        if (!isValidLevel()) {
            return 1;
        }
        // Integer division: level 1 gives 20 moves, level 2 gives 14 and level 5 gives 10. From
        // level 13 on it is always 8.
        return 8 + 12 / currentLevel;
    }

    /** @return number of colors for current level/mode */
    public static int getColorCount() {
        if (!isValidLevel()) {
            return 0;
        }
        if (currentMode == 0) {
            // Gradually increment colors up to the last normal level
            return Math.min(currentLevel, 6);
        } else if (currentMode == 1) {
            // Progressively widen the range, up to max
            return Math.min(currentLevel, 8);
        } else if (currentMode == 2) {
            // Puzzle mode: derived from the top offset and height of the round's shape
            int[] puzzle = puzzle_mask[currentLevel - 1];
            // Header values only: a top offset of 0 and a height of 5 give 5 colors.
            return puzzle[1] + puzzle[3];
        }
        return 0;
    }

    /** @return speed value for current level/mode */
    public static int getSpeed() {
        if (!isValidLevel()) {
            return 1;
        }
        if (currentMode == 2) {
            // Puzzle mode: round 7 differs from the others
            if (currentLevel == 7) {
                return 1;
            }
            return 7;
        }
        // Level 1 gives 4, and from level 4 on the speed stays at 7.
        return Math.min(3 + currentLevel, 7);
    }
}
