/*
 * Represents a rotation as a quaternion with components x, y, z and w. It converts to and from
 * Euler angles in degrees, an axis and angle, the Matrix3f element layout and a 16-element matrix
 * array. Products and inversion run in place or write into a result object. The product and Euler
 * setters renormalize to unit length, while setVal, axis-angle set and slerp store their values
 * without a final normalize. Matrix conversion reads Matrix3f's element constants and array
 * directly, so both classes share one index layout.
 */
package com.motorola.hlrplayer.renderer.vecmath;

public class Quaternion {
    /**
     * w is the scalar part: the no-argument constructor starts at identity (0, 0, 0, 1).
     */
    float mX, mY, mZ, mW;
    
    public Quaternion(){
        setIdentity();
    }
    
    public Quaternion(float rollDegrees, float pitchDegrees, float yawDegrees){
        setFromEuler(rollDegrees, pitchDegrees, yawDegrees);
    }
    
    public Quaternion(Quaternion q){
        mW = q.mW;
        mX = q.mX;
        mY = q.mY;
        mZ = q.mZ;
    }
    
    /**
     * Exact component comparison; being an overload rather than an override of Object.equals, it
     * is not used by calls typed as Object.
     */
    public boolean equals(Quaternion q){
        return mW==q.mW &&
               mX==q.mX &&
               mY==q.mY &&
               mZ==q.mZ;
    }
    
    /**
     * Check whether this quaternion is identity quaternion.
     * @return <code>true</code>, if this quaternion is an identity quaternion; otherwise returns
     * <code>false</code>
     */
    public boolean isIdentity() {
        // Exact comparison, so (0, 0, 0, -1) is not reported as identity although it gives the
        // same rotation.
        return !(mX != 0 || mY != 0 || mZ != 0 || mW != 1);
    }
    
    public final void setIdentity(){
        mX =0;
        mY =0;
        mZ =0;
        mW =1;
    }
    
    public void setVal(float x, float y, float z, float w){
        mX = x;
        mY = y;
        mZ = z;
        mW = w;
    }
    
    public void setFromEuler(float rollDegrees, float pitchDegrees, float yawDegrees){
        double roll = Math.toRadians(rollDegrees);
        double pitch = Math.toRadians(pitchDegrees);
        double yaw = Math.toRadians(yawDegrees);

        // Half-angle terms: factor 1 comes from yaw, factor 2 from roll and factor 3 from pitch,
        // all combined by the formula below.
        float c1 = (float)Math.cos(yaw/2);
        float c2 = (float)Math.cos(roll/2);
        float c3 = (float)Math.cos(pitch/2);
        float s1 = (float)Math.sin(yaw/2);
        float s2 = (float)Math.sin(roll/2);
        float s3 = (float)Math.sin(pitch/2);
        
        // Example: all angles zero gives every c equal to 1 and every s equal to 0, so w=1 and
        // x=y=z=0, the identity; normalizeLocal then trims float rounding.
        mW = c1*c2*c3 - s1*s2*s3;
        mX = s1*s2*c3 + c1*c2*s3;
        mY = s1*c2*c3 + c1*s2*s3;
        mZ = c1*s2*c3 - s1*c2*s3;
        
        normalizeLocal();
    }
    
    public void setFromMayaEuler(float xDegrees, float yDegrees, float zDegrees){
        // The X angle becomes roll, Z becomes pitch and Y becomes yaw. Factors 1, 2 and 3 are then
        // yaw, pitch and roll, an order that differs from setFromEuler's yaw, roll, pitch.
        double roll = Math.toRadians(xDegrees);
        double pitch = Math.toRadians(zDegrees);
        double yaw = Math.toRadians(yDegrees);

        float c1 = (float)Math.cos(yaw/2);
        float c2 = (float)Math.cos(pitch/2);
        float c3 = (float)Math.cos(roll/2);
        float s1 = (float)Math.sin(yaw/2);
        float s2 = (float)Math.sin(pitch/2);
        float s3 = (float)Math.sin(roll/2);
        
        mW = c1*c2*c3 - s1*s2*s3;
        mX = s1*s2*c3 + c1*c2*s3;
        mY = s1*c2*c3 + c1*s2*s3;
        mZ = c1*s2*c3 - s1*c2*s3;
        
        normalizeLocal();
    }
    
    /**
     * Extract Euler angles into a 3 element array.  This is a destructive function and expects an X Y
     * Z ordering in the array.
     * 
     * @param result The 3 element array which will hold X Y and Z euler rotations.
     * @return The 3 element array containing X Y and Z euler rotations
     */
    public float[] getEulerAngles(float[] result) {
        assert result != null && result.length > 2;

        float roll, pitch, yaw;
        float sqw = mW*mW;
        float sqx = mX*mX;
        float sqy = mY*mY;
        float sqz = mZ*mZ;
        float unit = sqx + sqy + sqz + sqw; // if normalized is one, otherwise is correction factor
        float test = mX*mY + mZ*mW;

        // When 2*test/unit exceeds 0.998 in either direction, bank is pinned to plus or minus 90
        // degrees, pitch is set to zero and only yaw is derived from x and w.
        if (test > 0.499*unit) { // singularity at north pole
            yaw = (float) (2.0 * Math.atan2(mX,mW));
            roll = (float)Math.PI/2f;
            pitch = 0;
        }
        else if (test < -0.499*unit) { // singularity at south pole
            yaw = (float) (-2.0 * Math.atan2(mX,mW));
            roll = (float) -Math.PI/2f;
            pitch = 0;
        }
        else {
            // Example: identity gives unit=1 and test=0, so yaw=atan2(0,1)=0, roll=asin(0)=0 and
            // pitch=atan2(0,1)=0.
            yaw = (float) Math.atan2(2*mY*mW-2*mX*mZ, sqx - sqy - sqz + sqw); // head
            roll = (float) Math.asin(2*test/unit); // bank
            pitch = (float) Math.atan2(2*mX*mW-2*mY*mZ, -sqx + sqy - sqz + sqw); // attitude
        }
                
        // result[0] receives roll, result[1] pitch and result[2] yaw, each in degrees; the
        // caller's array is overwritten and also returned.
        result[0] =  (float) Math.toDegrees(roll);
        result[1] =  (float) Math.toDegrees(pitch);
        result[2] =  (float) Math.toDegrees(yaw);
        
        
        return result;
    }
    
    public void set(float angleDegrees, float x, float y, float z){
        // Axis-angle form: the axis is normalized, so only its direction matters. Example: 180
        // degrees about (0,0,5) gives s=1 and the quaternion (0, 0, 1, cos 90°), whose w is
        // float-close to 0.
        float angleRad = (float) Math.toRadians(angleDegrees);
        
        float s = (float) Math.sin ( angleRad / 2.f );
        Vector3f axis = new Vector3f(x, y, z);
        axis.normalizeLocal();
        mX = axis.getX() * s;
        mY = axis.getY() * s;
        mZ = axis.getZ() * s;
        mW = (float) Math.cos ( angleRad / 2.f );
    }
    
    public float magnitudeSquared(){
        return mX*mX + mY*mY + mZ*mZ + mW*mW;
    }
    
    public float magnitude(){
        return (float)Math.sqrt(magnitudeSquared());
    }
    
    public void normalizeLocal(){
        // A zero quaternion gives an infinite reciprocal, which turns every component into NaN.
        float recip = 1.0f / magnitude();

        mX *= recip;
        mY *= recip;
        mZ *= recip;
        mW *= recip;
    }

    public Quaternion invertLocal(){
        // Inverse is the conjugate divided by the squared magnitude. Example: (0,0,0,2) has
        // magnitudeSquared 4, so w becomes 0.5; for a unit quaternion this reduces to the
        // conjugate.
        float normRecip = 1.0f / magnitudeSquared();

        mW *= normRecip;
        mX *= (-normRecip);
        mY *= (-normRecip);
        mZ *= (-normRecip);
        
        return this;
    }
    
    public Quaternion multiplyLocal(Quaternion rhs) {
        // We need to create a temporary so that we don't blow away the values
        // we are going to need to perform the multiplication.
        float tmW = mW;
        float tmX = mX;
        float tmY = mY;
        float tmZ = mZ;

        // Stores the Hamilton product rhs times this, so rhs is the left factor, then
        // renormalizes.
        mW = rhs.mW*tmW - rhs.mX*tmX - rhs.mY*tmY - rhs.mZ*tmZ;
        mX = rhs.mY*tmZ - rhs.mZ*tmY + rhs.mW*tmX + rhs.mX*tmW;
        mY = rhs.mZ*tmX - rhs.mX*tmZ + rhs.mW*tmY + rhs.mY*tmW;
        mZ = rhs.mX*tmY - rhs.mY*tmX + rhs.mW*tmZ + rhs.mZ*tmW;
        
        normalizeLocal();
        
        return this;
    }
    
    public Quaternion multiply(Quaternion rhs, Quaternion result) {
        // Same product as multiplyLocal, rhs times this, written into result. result must be
        // neither this nor rhs, because result.mW is written first and then read back through mW
        // or rhs.mW for the other components.
        result.mW = rhs.mW*mW - rhs.mX*mX - rhs.mY*mY - rhs.mZ*mZ;
        result.mX = rhs.mY*mZ - rhs.mZ*mY + rhs.mW*mX + mW*rhs.mX;
        result.mY = rhs.mZ*mX - rhs.mX*mZ + rhs.mW*mY + mW*rhs.mY;
        result.mZ = rhs.mX*mY - rhs.mY*mX + rhs.mW*mZ + mW*rhs.mZ;
        
        result.normalizeLocal();
        
        return result;
    }
    
    public void set(Quaternion quat){
        mX = quat.mX;
        mY = quat.mY;
        mZ = quat.mZ;
        mW = quat.mW;
    }
    
    public void set(Matrix3f rotMatrix){
        //get the matrix elements into local variables
        float r00 = rotMatrix.mMatrix[Matrix3f.R00]; 
        float r10 = rotMatrix.mMatrix[Matrix3f.R10]; 
        float r20 = rotMatrix.mMatrix[Matrix3f.R20]; 
        float r01 = rotMatrix.mMatrix[Matrix3f.R01]; 
        float r11 = rotMatrix.mMatrix[Matrix3f.R11]; 
        float r21 = rotMatrix.mMatrix[Matrix3f.R21]; 
        float r02 = rotMatrix.mMatrix[Matrix3f.R02]; 
        float r12 = rotMatrix.mMatrix[Matrix3f.R12]; 
        float r22 = rotMatrix.mMatrix[Matrix3f.R22]; 
            
        float trace = r00 + r11 + r22;
        // Example: identity has trace 3, so s=2 and w=1, then s becomes 0.25 and x, y and z are 0;
        // for a pure rotation matrix this branch already yields unit length.
        if( trace > 0 ) {
            float s = (float)Math.sqrt(trace+ 1.0f);
            mW = s * 0.5f;
            s = 0.5f / s;
            mX = (r12 - r21) * s;
            mY = (r20 - r02) * s;
            mZ = (r01 - r10) * s;
        } else {
            // Build from the largest diagonal element to keep the
            // conversion numerically stable.
            if ( r00 >= r11 && r00 >= r22) 
            {
                // Each branch builds the quaternion scaled by an unknown factor, and
                // normalizeLocal restores unit length. A tie with r00 takes this branch; a tie
                // between r11 and r22 takes the z branch.
                mX = r00 - r11 - r22 + 1.0f;
                mY = r10 + r01;
                mZ = r20 + r02;
                mW = r12 - r21;
                normalizeLocal();
            } 
            else if ( r11 > r00 && r11 > r22) 
            {
                mY = r11 - r00 - r22 + 1.0f;
                mX = r10 + r01;
                mZ = r21 + r12;
                mW = r20 - r02;
                normalizeLocal();
            } 
            else 
            {
                mZ = r22 - r00 - r11 + 1.0f;
                mX = r20 + r02;
                mY = r12 + r21;
                mW = r01 - r10;
                normalizeLocal();
            }
        }
    }
    
    /** slerp: Sets the affected quaternion to a spherical 
     *      linear interpolation between quaternions qa and qb. 
     *      Parameter t is the "blending" parameter over 
     *      the range 0.0 to 1.0.
     */
    public void slerp(Quaternion qa, Quaternion qb, float t){
        // Four-dimensional dot product; for unit inputs it is the cosine of half the angle between
        // them.
        double cosHalfTheta = qa.mW* qb.mW + qa.mX * qb.mX + qa.mY * qb.mY + qa.mZ * qb.mZ;

        // A dot of magnitude 1 or more, as for identical unit inputs, copies qa and returns, which
        // also keeps acos within its domain.
        if (Math.abs(cosHalfTheta) >= 1.0){
            mW = qa.mW;
            mX = qa.mX;
            mY = qa.mY;
            mZ = qa.mZ;
            return;
        }

        // Negating qb takes the shorter arc, since q and -q give the same rotation; this changes
        // the caller's qb object in place.
        if (cosHalfTheta < 0.0){
            qb.mW = -qb.mW;
            qb.mX = -qb.mX;
            qb.mY = -qb.mY;
            qb.mZ = -qb.mZ;
            cosHalfTheta = -cosHalfTheta;
        }

        float halfTheta = (float) Math.acos(cosHalfTheta);
        float sinHalfTheta = (float) Math.sqrt(1.0 - cosHalfTheta*cosHalfTheta);
        // A near-zero sine would make the ratios divide by almost zero, so the midpoint of the two
        // inputs is stored, whatever t is.
        if ( Math.abs(sinHalfTheta) < 0.001){
            mW = qa.mW * .5f + qb.mW * .5f;
            mX = qa.mX * .5f + qb.mX * .5f;
            mY = qa.mY * .5f + qb.mY * .5f;
            mZ = qa.mZ * .5f + qb.mZ * .5f;
            return;
        }

        // Blend weights: t=0 gives ratioA=1 and ratioB=0, so the result is qa, and t=1 gives qb.
        float ratioA = (float) (Math.sin((1-t) * halfTheta) / sinHalfTheta);
        float ratioB = (float) (Math.sin(t * halfTheta) / sinHalfTheta);

        mW = qa.mW * ratioA + qb.mW * ratioB;
        mX = qa.mX * ratioA + qb.mX * ratioB;
        mY = qa.mY * ratioA + qb.mY * ratioB;
        mZ = qa.mZ * ratioA + qb.mZ * ratioB;
    }

    public void setOnMatrix(float[] matrix) {
        // Writes only indices 0, 1, 2, 4, 5, 6, 8, 9 and 10 of a 16-element array, the upper-left
        // 3x3 of a column-major 4x4 matrix. The remaining entries keep whatever the caller put
        // there. matrix[4] holds the term Matrix3f stores at R01.
        matrix[0] = 1.f - (2.f*mY*mY) - (2.f*mZ*mZ);
        matrix[5] = 1.f - (2.f*mX*mX) - (2.f*mZ*mZ);
        matrix[10] = 1.f - (2.f*mX*mX) - (2.f*mY*mY);
        
        matrix[4] = (2.f*mX*mY) + (2.f*mZ*mW);
        matrix[2] = (2.f*mX*mZ) + (2.f*mY*mW);
        matrix[1] = (2.f*mX*mY) - (2.f*mZ*mW);

        matrix[8] = (2.f*mX*mZ) - (2.f*mY*mW);
        matrix[9] = (2.f*mY*mZ) + (2.f*mX*mW);
        matrix[6] = (2.f*mY*mZ) - (2.f*mX*mW);
    }
    
    public float getX() {
        return mX;
    }
    
    public float getY() {
        return mY;
    }
    
    public float getZ() {
        return mZ;
    }
    
    public float getW() {
        return mW;
    }
    
    @Override
    public String toString(){
        float[] euler = new float[3];
        // The text shows the Euler angles in getEulerAngles order (roll, pitch, yaw in degrees),
        // followed by the raw components.
        getEulerAngles(euler);
        
        return "Quaternion r:" + euler[0] + " p:" + euler[1] + " y:" + euler[2] + 
              "  x,y,z,w:" + mX + ", " + mY + ", " + mZ + ", " + mW;
    }
}
