/**
 * One move from a start square to an end square, as column and row. A move that starts at column
 * -1 is void: no move.
 */
class Move {

	int startcol, startrow, endcol, endrow;

	Move(int startcol, int startrow, int endcol, int endrow) {
		this.startcol = startcol;
		this.startrow = startrow;
		this.endcol = endcol;
		this.endrow = endrow;
	}

	boolean isvoid() {
		// Only the start column marks a void move.
		return startcol < 0;
	}
}
