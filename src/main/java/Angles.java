//-----------------------------------------------------------------------------
// Angles
//-----------------------------------------------------------------------------
public final class Angles {

    //-------------------------- cos and sin tables ---------------------------

    // Fixed-point sine table indexed by degrees 0..90.
    private static final char[] SINE_TABLE = {
        0, 4, 9, 13, 18, 22, 27, 31, 35, 40, 44, 49, 53, 57, 62, 66,
        70, 75, 79, 83, 87, 91, 96, 100, 104, 108, 112, 116, 120, 124, 127, 131,
        135, 139, 143, 146, 150, 153, 157, 160, 164, 167, 171, 174, 177, 180, 183, 186,
        190, 192, 195, 198, 201, 204, 206, 209, 211, 214, 216, 219, 221, 223, 225, 227,
        229, 231, 233, 235, 236, 238, 240, 241, 243, 244, 245, 246, 247, 248, 249, 250,
        251, 252, 253, 253, 254, 254, 254, 255, 255, 255, 255 };



    public static int sinDegrees( int angle ) {
        if( angle < 0 ) { angle +=  ((-angle / 360) * 360) + 360;   } // exit angle in 0..360
        angle %= 360;                                                     // exit angle in 0..359

        //get a reference angle from 0..90
        int ref_angle = angle % 180;
        if( ref_angle > 90 ) { ref_angle = 180 - ref_angle; } // ref_angle in 0..90

        int sin = SINE_TABLE[ ref_angle ]; // sin computed

        //if angle is in 180..360, sin is negative
        if( angle > 179 ) { sin = -sin; }  // correct sign

        return sin;
    }

    public static int cosDegrees( int angle ) {
        return sinDegrees(angle + 90);
    }


    public static boolean rectsIntersect(int x1, int y1, int w1, int h1,
                                         int x2, int y2, int w2, int h2) {
        return Math.max(x1,x2) < Math.min(x1+w1, x2+w2)
                &&  Math.max(y1,y2) < Math.min(y1+h1, y2+h2);
    }
}
