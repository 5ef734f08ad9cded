/*
 * Builds a coarse grid that maps positions in a wrapping column range of width period and a row
 * range of height scaleY to interpolated points. The constructor fills each cell with
 * interpolateCell, which reads label and value arrays stored row-major with stride period. It
 * retries with a larger column shift until every cell is filled. The to- and from- methods convert
 * between source and grid coordinates using that shift. sample bilinearly blends the four cells
 * around a position, and repairOutliers rewrites cell x values that stray from their column's
 * mode.
 */
package unnamed;

import geometry.MutablePoint3i;

public class WarpGrid {
    /**
     * Always twice rows. Column indices wrap modulo this count in sample and repairOutliers.
     */
    private int columns;
    private int rows;
    /**
     * Indexed [column][row]. A null cell is a position where interpolateCell found no labelled row
     * on either side.
     */
    private MutablePoint3i[][] grid = null;
    /**
     * Added to the source column before scaling, so each increment moves the source positions the
     * grid columns sample. The constructor picks the final value.
     */
    private int shift = 0;
    private int period;
    private int scaleY;
    private int spacing;
    private int tolerance;
    private int limit;

    public MutablePoint3i[][] getGrid() {
        return grid;
    }

    /**
     * Shifts, wraps into [0, period) and scales to [0, columns). Example with period 360, columns
     * 20, shift 2, t -10: -8 becomes 352, and 352 * 20 / 360 is about 19.56. Only one period is
     * added, so inputs below -period - shift stay negative.
     */
    public float toGridColumn(float t) {
        float deltaY;
        deltaY = t + shift;
        if (deltaY < 0) {
            deltaY += (float) period;
        }
        return (deltaY % period) * columns / (float) period;
    }

    /**
     * Linear scale from [0, scaleY) onto [0, rows) with no clamping. fromGridRow is its inverse.
     */
    public float toGridRow(float index) {
        index = index * rows / scaleY;
        return index;
    }

    /**
     * Inverse of toGridColumn. With period 360, columns 20 and shift 2, column 0 gives -2, which
     * wraps to 358.
     */
    public float fromGridColumn(float index) {
        final float deltaY = index * period / (float) columns - shift;
        index = (deltaY < 0 ? deltaY + period : deltaY) % period;
        return index;
    }

    public float fromGridRow(float index) {
        index = index * scaleY / (float) rows;
        return index;
    }

    public WarpGrid(int rows, int period, int scaleY, int spacing, int tolerance, int limit, int[] values, int[] labels, int maxGap, double weight) {
        this.rows = rows;
        this.columns = 2 * this.rows;
        this.grid = new MutablePoint3i[this.columns][this.rows];
        this.period = period;
        this.scaleY = scaleY;
        this.spacing = spacing;
        this.tolerance = tolerance;
        this.limit = limit;
        this.shift = 0;
        // Try successive shifts until every cell can be filled; the last shift before wrapping accepts empty cells.
        while (true) {
            boolean checkCell = true;
            // False only when shift + 1 is a multiple of columns, first at shift columns - 1. On
            // that pass nulls are stored and accepted, so the loop runs at most columns passes.
            final boolean checkCell2 = (this.shift + 1) % this.columns != 0;
            for (int column = 0; column < this.columns && checkCell; column++) {
                // Truncates the fractional source position to an array index.
                final int sourceColumn = (int) this.fromGridColumn(column);
                for (int row = 0; row < this.rows; row++) {
                    final int sourceRow = (int) this.fromGridRow(row);
                    final MutablePoint3i cell = interpolateCell(sourceRow, sourceColumn, this.tolerance, this.limit, this.period, this.scaleY, this.spacing, values, labels, maxGap, weight);
                    if (cell == null && checkCell2) {
                        checkCell = false;
                        break;
                    }
                    // A failed pass may leave earlier columns written, but the pass that returns
                    // rewrites every cell.
                    this.grid[column][row] = cell;
                }
            }
            if (checkCell) {
                return;
            }
            this.shift++;
        }
    }

    /**
     * In labels, -1 marks an empty entry. The search goes up through higher rows to spacing - 1,
     * and down through lower rows to rowStart. The result holds the blended label in x, the
     * blended value in y, and in z a flag for a small gap on both sides.
     */
    public static MutablePoint3i interpolateCell(int row, int column, int lookup, int limit, int period, int scaleY, int spacing, int[] values, int[] labels, int maxGap, double weight) {
        boolean hasForward = false;
        boolean hasBackward = false;
        final int rowStart = 100;
        int forwardOffset = 0;
        int backwardOffset = 0;
        if (row < spacing - 1) {
            for (forwardOffset = 1; forwardOffset < spacing - row; forwardOffset++) {
                if (labels[(row + forwardOffset) * period + column] != -1) {
                    hasForward = true;
                    break;
                }
            }
        }
        // Rows at or below rowStart never search downward, so they depend on a labelled row above.
        if (row > rowStart) {
            for (backwardOffset = 1; backwardOffset <= row - rowStart; backwardOffset++) {
                if (labels[(row - backwardOffset) * period + column] != -1) {
                    hasBackward = true;
                    break;
                }
            }
        }
        // With no labelled neighbour the cell stays empty, which makes the constructor try the
        // next shift.
        if (!hasForward && !hasBackward) {
            final int currentValue = labels[row * period + column];
            return null;
        }
        int newLabel = -1;
        int newX = -1;
        boolean smallGap = false;
        boolean gapFlag = false;
        if (hasForward && hasBackward) {
            final int prevLabel = labels[(row + forwardOffset) * period + column];
            final int nextLabel = labels[(row - backwardOffset) * period + column];
            final float prevX = values[(row + forwardOffset) * period + column];
            // The nearer neighbour gets the larger weight. With forwardOffset 1, backwardOffset 3,
            // lower value 10 and upper value 30, the result is (10 * 1 + 30 * 3) / 4 = 25.
            final float nextX = ((float) values[(row - backwardOffset) * period + column] * forwardOffset + prevX * backwardOffset) / (float) (forwardOffset + backwardOffset);
            float labelDiff = prevLabel;
            float aheadLabel = nextLabel;
            // Labels wrap around at lookup; move the smaller one up before blending.
            if (Math.abs(labelDiff - aheadLabel) > 0.5 * lookup) {
                if (aheadLabel < labelDiff) {
                    aheadLabel += lookup;
                } else {
                    labelDiff += lookup;
                }
            }
            newLabel = Math.round((aheadLabel * forwardOffset + labelDiff * backwardOffset) / (float) (forwardOffset + backwardOffset));
            newX = Math.round(nextX);
            if (newLabel < 0) {
                newLabel += lookup;
            }
            if (newLabel >= lookup) {
                newLabel -= lookup;
            }
            // Clamps the value into [0, limit).
            if (newX < 0) {
                newX = 0;
            }
            if (newX >= limit) {
                newX = limit - 1;
            }
            // Set only when both neighbours are found within maxGap rows. One-sided cases always
            // return flag 0.
            smallGap = (forwardOffset <= maxGap && backwardOffset <= maxGap);
            gapFlag = smallGap;
        } else if (hasForward) {
            newLabel = labels[(row + forwardOffset) * period + column];
            // Scales the upper value toward 0 at row 0. Value 50, row 2 and offset 3 give round(50
            // * 2 / 5) = 20.
            final int sgn = Math.round((float) values[(row + forwardOffset) * period + column] * row / (row + forwardOffset));
            newX = sgn;
        } else {
            newLabel = labels[(row - backwardOffset) * period + column];
            // Blends the lower value toward limit by distance. With spacing 200, row 150, offset
            // 10, value 40 and limit 100, the result is 50/60 * 40 + 10/60 * 100 = 50.
            final int sgn = (spacing - row) + backwardOffset == 0 ? Math.round((float) limit * row / spacing) : Math.round(
                    (float) (spacing - row) / ((spacing - row) + backwardOffset) * values[(row - backwardOffset) * period + column]
                            + (float) backwardOffset / ((spacing - row) + backwardOffset) * limit);
            newX = sgn;
        }
        return new MutablePoint3i(newLabel, newX, gapFlag ? 1 : 0);
    }

    /**
     * Returns null at the last grid row or when any of the four surrounding cells is empty.
     * Otherwise it returns a point whose x blends the cells' x fields and whose y blends their y
     * fields.
     */
    public MutablePoint3i sample(int y, int x) {
        final float gridX = toGridColumn(x);
        final float gridY = toGridRow(y);
        final int colIndex = (int) gridX;
        final int rowIndex = (int) gridY;
        if (rowIndex + 1 >= this.rows) {
            return null;
        }
        final MutablePoint3i topLeft = this.grid[colIndex][rowIndex];
        // Columns wrap, so the last column pairs with column 0.
        final MutablePoint3i topRight = this.grid[(colIndex + 1) % this.columns][rowIndex];
        final MutablePoint3i bottomLeft = this.grid[colIndex][rowIndex + 1];
        final MutablePoint3i bottomRight = this.grid[(colIndex + 1) % this.columns][rowIndex + 1];
        if (topLeft == null || bottomLeft == null || topRight == null || bottomRight == null) {
            return null;
        }
        final float fracX = gridX - colIndex;
        final float fracY = gridY - rowIndex;
        // topY interpolates the right column vertically and bottomY the left column. The two are
        // then mixed by fracX for blendedY.
        final float topY = topRight.y + fracY * (bottomRight.y - topRight.y);
        final float bottomY = topLeft.y + fracY * (bottomLeft.y - topLeft.y);
        float left = topLeft.x;
        float right = topRight.x;
        float left2 = bottomLeft.x;
        float right2 = bottomRight.x;
        // When a grid row's left x is below its right x, tolerance is added to a left corner or
        // removed from a right corner. The smaller vertical spread between the two columns decides
        // which.
        final boolean wraps1 = left < right;
        final boolean wraps2 = left2 < right2;
        final float width1 = Math.abs(left - left2);
        final float width2 = Math.abs(right - right2);
        if (wraps1 && wraps2) {
            left += this.tolerance;
            left2 += this.tolerance;
        } else if (wraps1) {
            if (width2 < width1) {
                left += this.tolerance;
            } else {
                right -= this.tolerance;
            }
        } else if (wraps2) {
            if (width2 < width1) {
                left2 += this.tolerance;
            } else {
                right2 -= this.tolerance;
            }
        }
        final float diff1 = left - left2;
        final float diff2 = right - right2;
        final float diffTop = left - right;
        final float diffBottom = left2 - right2;
        final float threshold = 20.0f;
        // If one column's corners differ by more than 20, the corner in the grid row with the
        // wider left-right difference takes the other row's value. Only the left column is checked
        // when both exceed the threshold.
        if (Math.abs(diff1) > threshold) {
            if (Math.abs(diffTop) > Math.abs(diffBottom)) {
                left = left2;
            } else {
                left2 = left;
            }
        } else if (Math.abs(diff2) > threshold) {
            if (Math.abs(diffTop) > Math.abs(diffBottom)) {
                right = right2;
            } else {
                right2 = right;
            }
        }
        // Standard bilinear mix of the adjusted x corners, with fracX across and fracY down.
        final int blendedX = (int) (fracY * (left2 + fracX * (right2 - left2))
                + (1 - fracY) * (left + fracX * (right - left)));
        final int blendedY = (int) (topY * fracX + (1 - fracX) * bottomY);
        return new MutablePoint3i(blendedX, blendedY, 0);
    }

    /**
     * Every non-null cell x must lie in [0, period), since it indexes the histogram. The local
     * tolerance shadows the field of the same name.
     */
    public void repairOutliers(int period) {
        final int tolerance = 50;
        final int[] modeX = new int[this.columns];
        final int[] modeCount = new int[this.columns];
        // Most frequent x per grid column.
        for (int column = 0; column < this.columns; column++) {
            int[] binCount = new int[period];
            for (int i2 = 0; i2 < binCount.length; i2++) {
                binCount[i2] = 0;
            }
            for (int row = 0; row < this.rows; row++) {
                final MutablePoint3i cell = this.grid[column][row];
                if (cell != null) {
                    binCount[cell.x]++;
                }
            }
            modeX[column] = -1;
            modeCount[column] = 0;
            for (int value = 0; value < binCount.length; value++) {
                // The strict comparison keeps the smallest x among tied counts. A column with no
                // cells keeps mode -1.
                if (binCount[value] != 0 && binCount[value] > modeCount[column]) {
                    modeX[column] = value;
                    modeCount[column] = binCount[value];
                }
            }
        }
        final boolean[][] valid = new boolean[this.columns][this.rows];
        for (int i2 = 0; i2 < this.columns; i2++) {
            for (int row = 0; row < this.rows; ++row) {
                valid[i2][row] = false;
            }
        }
        for (int i2 = 0; i2 < this.columns; ++i2) {
            for (int row = 0; row < this.rows; row++) {
                final MutablePoint3i cell = this.grid[i2][row];
                // Valid means non-null and within 50 of the mode. Because outliers are exactly the
                // cells beyond 50, neighbours used below are never themselves rewritten.
                if (cell != null && Math.abs(cell.x - modeX[i2]) <= 50) {
                    valid[i2][row] = true;
                }
            }
        }
        // Replace outliers by the average of valid neighbours, else by the column's mode.
        for (int i2 = 0; i2 < this.columns; i2++) {
            final int wrapLeft = (i2 - 1 + this.columns) % this.columns;
            final int wrapRight = (i2 + 1) % this.columns;
            for (int row = 0; row < this.rows; ++row) {
                final MutablePoint3i cell = this.grid[i2][row];
                if (cell != null && Math.abs(cell.x - modeX[i2]) > tolerance) {
                    if (valid[wrapLeft][row] && valid[wrapRight][row]) {
                        final MutablePoint3i leftCell = this.grid[wrapLeft][row];
                        final MutablePoint3i rightCell = this.grid[wrapRight][row];
                        int left = leftCell.x;
                        final int right = rightCell.x;
                        // Handles wrap-around. With left 10, right 350 and period 360, left
                        // becomes 370, the average is 360, and the modulo gives 0.
                        if (left < right && right - left > period / 2) {
                            left += period;
                        }
                        final int averaged = (int) ((left + right) * 0.5) % period;
                        cell.x = averaged;
                    } else {
                        cell.x = modeX[i2];
                    }
                }
            }
        }
    }
}
