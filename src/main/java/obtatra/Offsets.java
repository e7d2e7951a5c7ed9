package obtatra;

/**
 * Holds four int values only; this class has no methods of its own.
 */
class Offsets {

	protected int valueA;
	protected int valueB;
	protected int valueC;
	protected int valueD;
}
