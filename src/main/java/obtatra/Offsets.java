package obtatra;

/**
 * A box in pixels: its top-left corner (x, y), its width and its height. It has no methods of
 * its own.
 */
class Offsets {

	protected int x;
	protected int y;
	protected int width;
	protected int height;
}
