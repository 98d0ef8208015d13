/*
 * Holds a 3x3 float matrix in a nine-element array and provides identity setup, conversion from a
 * quaternion, copying, and products with vectors and with other matrices. The R constants name
 * each element by row, then column, and map it to a column-major index, so column c starts at 3*c.
 * A cached identity flag is recomputed by exact comparison after every whole-matrix write. The
 * multiply methods use it to copy instead of doing arithmetic. Loading the class also loads native
 * libraries.
 */
package com.motorola.hlrplayer.renderer.vecmath;

public class Matrix3f {
    /**
     * Index is row plus three times column: R10 (row 1, column 0) is 1, while R01 (row 0, column
     * 1) is 3.
     */
    static final int R00 = 0;
    static final int R10 = 1;
    static final int R20 = 2;
    static final int R01 = 3;
    static final int R11 = 4;
    static final int R21 = 5;
    static final int R02 = 6;
    static final int R12 = 7;
    static final int R22 = 8;
    
    float[] mMatrix;
    
    /**
     * Lets multiply skip arithmetic; it is refreshed only by the constructor, setIdentity, the
     * set overloads and the matrix multiply.
     */
    private boolean isIdentity;
    
    static {
        // Probes with Class.forName: if the desktop render-target class is absent, texture_mem is
        // loaded first, and native_renderer is loaded in either case; a library that cannot be
        // found throws UnsatisfiedLinkError during class initialization.
        boolean isDesktop;
        try {
            Class.forName("com.motorola.ui3dv2.desktop.DesktopRenderTarget");
            isDesktop = true;
        } catch (ClassNotFoundException e) {
            isDesktop = false;
        }
        if( !isDesktop) {
            System.loadLibrary("texture_mem");
        }
        System.loadLibrary("native_renderer");
    }
    
    public Matrix3f(){
        mMatrix = new float[9];
        isIdentity = true;
        setIdentity();
    }
    
    /**
     * Returns the backing array itself, so writes through it change this matrix, but the identity
     * flag is not recomputed by such writes.
     */
    public float[] getMatrixArrayData(){
        return mMatrix;
    }
    
    public void setIdentity(){
        // Zeroes indices 1 to 7; the diagonal indices 0, 4 and 8 are then set to 1, which
        // overwrites the zero written at 4.
        for (int i=1; i<8; ++i)
            mMatrix[i] = 0;
        mMatrix[R00] = 1;
        mMatrix[R11] = 1;
        mMatrix[R22] = 1;
        
        isIdentity = true;
    }
    
    private void checkIfIdentity() {
        // Exact float comparison: a diagonal that comes out as 0.9999999 leaves the flag false,
        // which only means the full multiply runs.
        if(mMatrix[R00] == 1 &&
           mMatrix[R10] == 0 &&
           mMatrix[R20] == 0 &&
           mMatrix[R01] == 0 &&
           mMatrix[R11] == 1 &&
           mMatrix[R21] == 0 &&
           mMatrix[R02] == 0 &&
           mMatrix[R12] == 0 &&
           mMatrix[R22] == 1) 
        {
            isIdentity = true;
        }
        else {
            isIdentity = false;
        }
    }
    
    public void set(Quaternion quat){
        // Scaling by 2 over the squared magnitude lets a non-unit quaternion give the same matrix
        // as its normalized form. Example: identity (0,0,0,1) has s=2 and every product is zero,
        // so the diagonal is 1 and the rest 0. A zero quaternion makes s infinite and the entries
        // NaN.
        float s = 2.0f / quat.magnitudeSquared();

        float xs = quat.mX * s;
        float ys = quat.mY * s;
        float zs = quat.mZ * s;
        float wx = quat.mW * xs;
        float wy = quat.mW * ys;
        float wz = quat.mW * zs;
        float xx = quat.mX * xs;
        float xy = quat.mX * ys;
        float xz = quat.mX * zs;
        float yy = quat.mY * ys;
        float yz = quat.mY * zs;
        float zz = quat.mZ * zs;

        mMatrix[R00] = 1.0f - yy - zz;
        mMatrix[R10] = xy - wz;
        mMatrix[R20] = xz + wy;
        mMatrix[R01] = xy + wz;
        mMatrix[R11] = 1.0f - xx - zz;
        mMatrix[R21] = yz - wx;
        mMatrix[R02] = xz - wy;
        mMatrix[R12] = yz + wx;
        mMatrix[R22] = 1.0f - xx - yy;

        checkIfIdentity();
    }
    
    public void set(Matrix3f mat){
        System.arraycopy(mat.mMatrix, 0, mMatrix, 0, 9);
        
        checkIfIdentity();
    }
    
    public Vector3f multiplyLocal(Vector3f vec) {
        // Transforms vec in place as matrix times column vector; the components are read first
        // because vec.set overwrites them, and the identity shortcut is not used here.
        float x = vec.getX();
        float y = vec.getY();
        float z = vec.getZ();
        
        vec.set(mMatrix[R00] * x + mMatrix[R01] * y + mMatrix[R02] * z,
                mMatrix[R10] * x + mMatrix[R11] * y + mMatrix[R12] * z,
                mMatrix[R20] * x + mMatrix[R21] * y + mMatrix[R22] * z);
        
        return vec;
    }
    
    public Vector3f multiply(Vector3f rhs, Vector3f result) {
        // With the flag set, the input is copied unchanged. rhs and result may be the same vector
        // in both branches, because x, y and z are read before result is written.
        if(isIdentity) {
            result.set(rhs);
        }
        else {
            float x = rhs.mVec[0];
            float y = rhs.mVec[1];
            float z = rhs.mVec[2];
            result.set(mMatrix[R00] * x + mMatrix[R01] * y + mMatrix[R02] * z,
                       mMatrix[R10] * x + mMatrix[R11] * y + mMatrix[R12] * z,
                       mMatrix[R20] * x + mMatrix[R21] * y + mMatrix[R22] * z);
           
        }
        return result;
    }
    
    public Matrix3f multiply(Matrix3f rhs, Matrix3f result){
        // result is written element by element while this and rhs are still being read, so all
        // three must be distinct; the assert checks this only when assertions are enabled.
        assert(this != rhs && this != result && rhs != result);
        
        // The identity shortcuts copy the other operand through set, which recomputes result's
        // flag; the full product calls checkIfIdentity itself.
        if(isIdentity) {
            result.set(rhs);
        }
        else if(rhs.isIdentity) {
            result.set(this);
        }
        else {
            // Each element is row r of this dotted with column c of rhs, e.g. R00 is this row 0
            // times rhs column 0.
            result.mMatrix[R00] = mMatrix[R00] * rhs.mMatrix[R00] +
                                  mMatrix[R01] * rhs.mMatrix[R10] +
                                  mMatrix[R02] * rhs.mMatrix[R20];
            result.mMatrix[R10] = mMatrix[R10] * rhs.mMatrix[R00] +
                                  mMatrix[R11] * rhs.mMatrix[R10] +
                                  mMatrix[R12] * rhs.mMatrix[R20];
            result.mMatrix[R20] = mMatrix[R20] * rhs.mMatrix[R00] +
                                  mMatrix[R21] * rhs.mMatrix[R10] +
                                  mMatrix[R22] * rhs.mMatrix[R20];

            result.mMatrix[R01] = mMatrix[R00] * rhs.mMatrix[R01] +
                                  mMatrix[R01] * rhs.mMatrix[R11] +
                                  mMatrix[R02] * rhs.mMatrix[R21];
            result.mMatrix[R11] = mMatrix[R10] * rhs.mMatrix[R01] +
                                  mMatrix[R11] * rhs.mMatrix[R11] +
                                  mMatrix[R12] * rhs.mMatrix[R21];
            result.mMatrix[R21] = mMatrix[R20] * rhs.mMatrix[R01] +
                                  mMatrix[R21] * rhs.mMatrix[R11] +
                                  mMatrix[R22] * rhs.mMatrix[R21];
            result.mMatrix[R02] = mMatrix[R00] * rhs.mMatrix[R02] +
                                  mMatrix[R01] * rhs.mMatrix[R12] +
                                  mMatrix[R02] * rhs.mMatrix[R22];
            result.mMatrix[R12] = mMatrix[R10] * rhs.mMatrix[R02] +
                                  mMatrix[R11] * rhs.mMatrix[R12] +
                                  mMatrix[R12] * rhs.mMatrix[R22];
            result.mMatrix[R22] = mMatrix[R20] * rhs.mMatrix[R02] +
                                  mMatrix[R21] * rhs.mMatrix[R12] +
                                  mMatrix[R22] * rhs.mMatrix[R22];
            result.checkIfIdentity();
        }
        
        return result;
    }

    @Override
    public String toString(){
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<9; ++i){
            // Prints in storage order, three values per line, so each printed line is a column of
            // the matrix, not a row.
            buf.append("\t" + mMatrix[i]);
            if ((i+1)%3 == 0)
                buf.append("\n");
        }
        return buf.toString();
    }
    
    public String toString(String inset){
        StringBuffer buf = new StringBuffer();
        buf.append(inset);
        for (int i=0; i<9; ++i){
            buf.append("\t" + mMatrix[i]);
            // The inset begins the first line and follows each of the two inner breaks; no newline
            // follows the last value.
            if (i==2 || i==5)
                buf.append("\n"+inset);
        }
        return buf.toString();
    }
}
