/*
 * Three-component 16.16 fixed-point vector in which 65536 stands for 1.0. Values convert to and
 * from float Vector3. multiply, divide, dot and length widen to long and shift by 16 to keep the
 * scale, and the casts back to int keep only the low 32 bits.
 */
package unnamed;

public class FixedVec3 {
	public int[] components = new int[3];

	/**
	 * Each float is scaled by 65536 and truncated toward zero: 1.5F becomes 98304.
	 */
	public void setFromFloats(Vector3 src) {
		this.components[0] = (int) (src.components[0] * 65536.0F);
		this.components[1] = (int) (src.components[1] * 65536.0F);
		this.components[2] = (int) (src.components[2] * 65536.0F);
	}

	public void copyFrom(FixedVec3 src) {
		this.components[0] = src.components[0];
		this.components[1] = src.components[1];
		this.components[2] = src.components[2];
	}

	public void setAll(int value) {
		this.components[0] = value;
		this.components[1] = value;
		this.components[2] = value;
	}

	public void addFloats(Vector3 src) {
		for (int i = 0; i < 3; i++) {
			checkOverflow(this.components[0] + (long) (src.components[0] * 65536.0F));
		}
		// Each float is scaled before it is added, so 0.25F adds 16384.
		this.components[0] += (int) (src.components[0] * 65536.0F);
		this.components[1] += (int) (src.components[1] * 65536.0F);
		this.components[2] += (int) (src.components[2] * 65536.0F);
	}

	public void add(FixedVec3 src) {
		for (int i = 0; i < 3; i++) {
			checkOverflow(this.components[i] + (long) src.components[i]);
		}
		this.components[0] += src.components[0];
		this.components[1] += src.components[1];
		this.components[2] += src.components[2];
	}

	public void addScalar(int value) {
		this.components[0] += value;
		this.components[1] += value;
		this.components[2] += value;
	}

	public void subtract(FixedVec3 src) {
		this.components[0] -= src.components[0];
		this.components[1] -= src.components[1];
		this.components[2] -= src.components[2];
	}

	public void subtractLong(long value) {
		int[] arrayOfInt = this.components;
		arrayOfInt[0] = (int) (arrayOfInt[0] - value);
		int[] arrayOfInt1 = this.components;
		arrayOfInt1[1] = (int) (arrayOfInt1[1] - value);
		int[] arrayOfInt2 = this.components;
		arrayOfInt2[2] = (int) (arrayOfInt2[2] - value);
	}

	/**
	 * value is itself 16.16. Example: 3.0 (196608) times 2.0 (131072) gives 196608*131072>>16 =
	 * 393216, which is 6.0.
	 */
	public void multiply(int value) {
		long v0 = (long) this.components[0] * value >> 16;
		checkOverflow(v0);
		this.components[0] = (int) v0;
		long v1 = (long) this.components[1] * value >> 16;
		checkOverflow(v1);
		this.components[1] = (int) v1;
		long v2 = (long) this.components[2] * value >> 16;
		checkOverflow(v2);
		this.components[2] = (int) v2;
	}

	/**
	 * The shift left by 32, division and shift right by 16 keep the 16.16 scale. Example: 6.0/2.0
	 * is (393216<<32)/131072>>16 = 196608, which is 3.0. A zero divisor throws
	 * ArithmeticException.
	 */
	public void divide(int divisor) {
		for (int i = 0; i < 3; i++) {
			long result = ((long) this.components[i] << 32) / divisor >> 16;
			this.components[i] = (int) result;
		}
	}

	public static int fixedSubtract(int a, int b) {
		long result = (long) a - b;
		checkOverflow(result);
		return (int) result;
	}

	public static int fixedDivide(int a, int b) {
		return (int) (((long) a << 32) / b >> 16);
	}

	/**
	 * Converts to a real value, takes its root and rescales: 4.0 (262144) gives 2.0 (131072).
	 */
	private int sqrtFixed(long fixed) {
		return (int) (Math.sqrt(fixed / 65536.0) * 65536.0);
	}

	/**
	 * Each component is squared in 16.16 (product shifted by 16) and the three squares are summed
	 * before the root.
	 */
	public int length() {
		return sqrtFixed(
				(this.components[0] * (long) this.components[0] >> 16)
				+ (this.components[1] * (long) this.components[1] >> 16)
				+ (this.components[2] * (long) this.components[2] >> 16));
	}

	public int dot(FixedVec3 other) {
		long dot = (this.components[0] * (long) other.components[0] >> 16)
				+ (this.components[1] * (long) other.components[1] >> 16)
				+ (this.components[2] * (long) other.components[2] >> 16);
		checkOverflow(dot);
		return (int) dot;
	}

	/**
	 * Divides by 65536.0 in double precision before narrowing to float.
	 */
	public void toFloats(Vector3 dest) {
		for (int i = 0; i < 3; i++) {
			dest.components[i] = (float) (this.components[i] / 65536.0);
		}
	}

	private static void checkOverflow(long value) {
	}
}
