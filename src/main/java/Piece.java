/**
 * One thing on the board: a lying, dropped, carried or collected item, an enemy, or the ball.
 * Positions are in quarter-cell units.
 */
public final class Piece {

    public byte x;

    public byte y;

    public byte kind;

    /**
     * 0 idle, 1 up, 2 down, 3 left, 4 right.
     */
    public byte dir;

    /**
     * Items: 0 lying, 1 dropped, 2 carried, 3 collected. The ball: its direction 0 to 3.
     */
    public byte state;

    public byte timer;

    /**
     * The piece behind this one in the carried chain.
     */
    public Piece next;

    /**
     * Adds the piece at the end of the chain, carried the way GameCanvas.addPiece makes a new head.
     */
    public final void append(Piece piece) {
        Piece last = this;
        while (last.next != null) {
            last = last.next;
        }
        last.next = piece;
        piece.state = 2;
        piece.timer = 2;
        piece.next = null;
    }
}
