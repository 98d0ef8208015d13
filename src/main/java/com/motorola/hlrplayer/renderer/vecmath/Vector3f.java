package com.motorola.hlrplayer.renderer.vecmath;

/**
 * A 3-component vector (object orientated)
 *
 */
public class Vector3f {

    /**
     * This is an absolute per-component tolerance. Only epsilonEquals uses it.
     */
    private static final float EPSILON = 0.00001f;

    private static final int VECTOR_SIZE = 3;

    /**
     * Components are stored in x, y, z order. Every method reads and writes this array in place,
     * and no shown method replaces it, so its length stays VECTOR_SIZE.
     */
    float[] mVec = new float[VECTOR_SIZE];

    public Vector3f(float x, float y, float z) {
        mVec[0] = x;
        mVec[1] = y;
        mVec[2] = z;
    }

    /**
     * Creates a new Vector3f and assign it with the same values as in the specified vector.
     *
     * @param src
     *            the specified vector to be copied.
     */
    public Vector3f(Vector3f src) {
        // Copies the values, not the array, so later changes to src do not reach this vector.
        System.arraycopy(src.mVec, 0, this.mVec, 0, VECTOR_SIZE);
    }

    public Vector3f() {
        this(0.0f, 0.0f, 0.0f);
    }

    public boolean isIdentity() {
        // True only for the exact zero vector. -0.0f passes because == treats it as 0, but
        // components merely within EPSILON of zero do not.
        return (mVec[0] == 0) && (mVec[1] == 0) && (mVec[2] == 0);
    }

    public float getX() {
        return mVec[0];
    }

    public float getY() {
        return mVec[1];
    }

    public float getZ() {
        return mVec[2];
    }

    public void setX(float x) {
        mVec[0] = x;
    }

    public void setY(float y) {
        mVec[1] = y;
    }

    public void setZ(float z) {
        mVec[2] = z;
    }

    public void set(float x, float y, float z) {
        mVec[0] = x;
        mVec[1] = y;
        mVec[2] = z;
    }

    public void set(Vector3f in) {
        System.arraycopy(in.mVec, 0, mVec, 0, VECTOR_SIZE);
    }

    /**
     * Adds a specified value to this vector, modifies the current vector, and return it.
     *
     * @param x
     *            float value of x component to be added
     * @param y
     *            float value of y component to be added
     * @param z
     *            float value of z component to be added
     * @return the current update vector
     */
    public Vector3f addLocal(float x, float y, float z) {
        mVec[0] = mVec[0] + x;
        mVec[1] = mVec[1] + y;
        mVec[2] = mVec[2] + z;
        return this;
    }

    /**
     * Adds a specified vector to this vector, modifies the current vector, and return it.
     *
     * @param add
     *            the specified vector to be added
     * @return the current update vector
     */
    public Vector3f addLocal(Vector3f add) {
        // Passing this vector as add doubles each component, because each line reads and writes
        // only its own index.
        mVec[0] += add.mVec[0];
        mVec[1] += add.mVec[1];
        mVec[2] += add.mVec[2];
        return this;
    }

    /**
     * Subtracts a specified value from this vector, modifies the current vector, and return it.
     *
     * @param x
     *            float value of x component to be subtracted
     * @param y
     *            float value of y component to be subtracted
     * @param z
     *            float value of z component to be subtracted
     * @return the current update vector
     */
    public Vector3f subtractLocal(float x, float y, float z) {
        mVec[0] = mVec[0] - x;
        mVec[1] = mVec[1] - y;
        mVec[2] = mVec[2] - z;
        return this;
    }

    /**
     * Subtracts a specified value from this vector and puts the difference into the result vector.
     *
     * @param x
     *            float value of x component to be subtracted
     * @param y
     *            float value of y component to be subtracted
     * @param z
     *            float value of z component to be subtracted
     * @param result
     *            storage vector for performing the binary op.
     * @return the result vector
     */
    public Vector3f subtract(float x, float y, float z, Vector3f result) {
        result.mVec[0] = mVec[0] - x;
        result.mVec[1] = mVec[1] - y;
        result.mVec[2] = mVec[2] - z;
        return result;
    }

    /**
     * Subtracts a specified vector from this vector and puts the difference into the result vector.
     *
     * @param sub
     *            the specified vector to be subtracted
     * @param result
     *            storage vector for performing the binary op.
     * @return the result vector
     */
    public Vector3f subtract(Vector3f sub, Vector3f result) {
        // result may be this vector or sub. Each component is read from its own index before that
        // index is written, so aliasing still gives the right difference.
        result.mVec[0] = mVec[0] - sub.mVec[0];
        result.mVec[1] = mVec[1] - sub.mVec[1];
        result.mVec[2] = mVec[2] - sub.mVec[2];
        return result;
    }

    /**
     * Subtracts a specified vector from this vector, modifies the current vector, and return it.
     *
     * @param sub
     *            the specified vector to be subtracted
     * @return the current update vector
     */
    public Vector3f subtractLocal(Vector3f sub) {
        mVec[0] -= sub.mVec[0];
        mVec[1] -= sub.mVec[1];
        mVec[2] -= sub.mVec[2];
        return this;
    }

    /**
     * Multiplies an input value to this vector, modifies the current vector, and return it.
     *
     * @param value
     *            float value of to be multiplied
     * @return the current update vector
     */
    public Vector3f multiplyLocal(float value) {
        mVec[0] *= value;
        mVec[1] *= value;
        mVec[2] *= value;
        return this;
    }

    /**
     * Multiplies this vector component-wise by an input vector, modifies the current vector, and
     * return it.
     *
     * @param value
     *            the specified vector to be multiplied
     * @return the current update vector
     */
    public Vector3f multiplyLocal(Vector3f value) {
        // This is a component-wise product, not a dot or cross product. Passing this vector
        // squares each component.
        mVec[0] *= value.mVec[0];
        mVec[1] *= value.mVec[1];
        mVec[2] *= value.mVec[2];
        return this;
    }

    /**
     * Multiplies this vector by an input value and puts the product into the result vector.
     *
     * @param value
     *            float value of to be multiplied
     * @param result
     *            storage vector for performing the binary op.
     * @return this vector
     */
    public Vector3f multiply(float value, Vector3f result) {
        // Only result is written. The returned value is this vector, so a chained call continues
        // on the unscaled vector.
        result.mVec[0] = mVec[0] * value;
        result.mVec[1] = mVec[1] * value;
        result.mVec[2] = mVec[2] * value;
        return this;
    }

    /**
     * Multiplies this vector component-wise by an input vector and puts the product into the
     * result vector.
     *
     * @param value
     *            the specified vector to be multiplied
     * @param result
     *            storage vector for performing the binary op.
     * @return this vector
     */
    public Vector3f multiply(Vector3f value, Vector3f result) {
        result.mVec[0] = mVec[0] * value.mVec[0];
        result.mVec[1] = mVec[1] * value.mVec[1];
        result.mVec[2] = mVec[2] * value.mVec[2];
        return this;
    }

    /**
     * Normalizes this vector in place; a zero vector is left unchanged.
     *
     * @return the normalized vector
     */
    public Vector3f normalizeLocal() {
        float lengthSq = lengthSquared();
        // A zero length leaves the vector unchanged, which avoids a division by zero. Example:
        // (3,4,0) has lengthSq 25, the scale is 0.2, and the result is (0.6,0.8,0).
        if (Math.abs(lengthSq) != 0) {
            // The square root and reciprocal are done in double and narrowed to float once.
            this.multiplyLocal((float) (1d / java.lang.Math.sqrt(lengthSq)));
        }
        return this;
    }

    /**
     * Returns the length of this vector.
     *
     * @return the length of this vector
     */
    public float length() {
        // The sum of squares is formed in float before sqrt, so very large components can overflow
        // to infinity.
        return (float) (java.lang.Math.sqrt(mVec[0] * mVec[0] + mVec[1] * mVec[1] + mVec[2] * mVec[2]));
    }

    /**
     * Returns the squared length of this vector.
     *
     * @return the square length of this vector
     */
    public float lengthSquared() {
        return (mVec[0] * mVec[0] + mVec[1] * mVec[1] + mVec[2] * mVec[2]);
    }

    /**
     * Returns the dot product of this vector and input.
     *
     * @param x
     *            the value of a x component of a vector.
     * @param y
     *            the value of a y component of a vector.
     * @param z
     *            the value of a z component of a vector.
     * @return the dot product of this vector and the input
     */
    public float dot(float x, float y, float z) {
        return (mVec[0] * x + mVec[1] * y + mVec[2] * z);
    }

    /**
     * Returns the dot product of this vector and input vector.
     *
     * @param v
     *            the value of a another vector.
     * @return the dot product of this vector and v
     */
    public float dot(Vector3f v) {
        return (mVec[0] * v.mVec[0] + mVec[1] * v.mVec[1] + mVec[2] * v.mVec[2]);
    }

    /**
     * Replaces this vector with the cross product of this vector and (x, y, z).
     *
     * @param x
     *            the x component of the other vector.
     * @param y
     *            the y component of the other vector.
     * @param z
     *            the z component of the other vector.
     * @return reference to "this" for convenience.
     */
    public Vector3f crossLocal(float x, float y, float z) {
        // The temporaries are required because each new component reads two old ones. Writing mVec
        // directly would feed updated values into later lines. Example: (1,0,0) crossed with
        // (0,1,0) gives (0,0,1).
        float rexX = (mVec[1] * z) - (mVec[2] * y);
        float rexY = (mVec[2] * x) - (mVec[0] * z);
        float rexZ = (mVec[0] * y) - (mVec[1] * x);

        mVec[0] = rexX;
        mVec[1] = rexY;
        mVec[2] = rexZ;

        return this;
    }

    /**
     * Computes a linear interpolation between two vectors. The parameter t controls the
     * interpolation position. t=0 sets the current vector to startPos and t=1 sets the current
     * vector to endPos. The parameter t is asserted to be in the interval [0,1].
     *
     * @param startPos
     *            is the starting vector.
     * @param endPos
     *            is the terminating vector.
     * @param t
     *            controls the interpolation position between startPos and endPos, in [0,1]
     * @return reference to this vector.
     */
    public Vector3f lerp(Vector3f startPos, Vector3f endPos, float t) {
        // This check runs only when assertions are enabled. Otherwise a t outside [0,1]
        // extrapolates along the line. Example: t=0.5 from (0,0,0) to (2,4,6) gives (1,2,3).
        assert t >= 0.0 && t <= 1.0;
        // Each component reads only its own index, so startPos or endPos may be this vector.
        mVec[0] = startPos.mVec[0] + t * (endPos.mVec[0] - startPos.mVec[0]);
        mVec[1] = startPos.mVec[1] + t * (endPos.mVec[1] - startPos.mVec[1]);
        mVec[2] = startPos.mVec[2] + t * (endPos.mVec[2] - startPos.mVec[2]);
        return this;
    }

    /**
     * @return String containing coords.
     */
    @Override
    public String toString() {
        return mVec[0] + ", " + mVec[1] + ", " + mVec[2];
    }

    /**
     * Return the current vector as array. Internal usage only.
     */
    public final float[] getVectorAsArray() {
        // Returns the backing array itself, so writes to it change this vector.
        return mVec;
    }

    /**
     * Returns true if the this Vector3f is equal to the Vector3f v passed in, within the range of
     * EPISON Note that comparison here is to a comsatant abs EPISON. This could break, unless used
     * with the assumption that both vectors have components within easy range of zero.
     *
     * @param v
     *            vector to compare with
     * @return true if equal
     */
    public boolean epsilonEquals(Vector3f v) {
        // The comparison is strict, so a difference of exactly EPSILON is unequal. For components
        // near 1000 the float spacing exceeds EPSILON, so this becomes exact equality. A NaN
        // component never matches.
        if (Math.abs(mVec[0] - v.mVec[0]) < EPSILON &&
        		Math.abs(mVec[1] - v.mVec[1]) < EPSILON &&
        		Math.abs(mVec[2] - v.mVec[2]) < EPSILON){
        	return true;
        }

        return false;
    }
}
