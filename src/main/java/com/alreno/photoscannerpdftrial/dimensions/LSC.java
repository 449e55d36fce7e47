package com.alreno.photoscannerpdftrial.dimensions;

/**
 * Local coordinate system: an origin and two unit axes given in global (view) coordinates.
 * findoriginToLSC must run after origin or axes change, before any conversion.
 */
public class LSC {
    public Vector2d origin = new Vector2d();
    public Vector2d xAxis = new Vector2d(1f, 0f);
    public Vector2d yAxis = new Vector2d(0f, 1f);
    /**
     * The global origin (0,0) expressed in this system.
     */
    private final Vector2d originToLSC = new Vector2d();

    public void findoriginToLSC() {
        originToLSC.setV(-origin.scalarMultiply(xAxis), -origin.scalarMultiply(yAxis));
    }

    public void pointToLocalSC(Vector2d global, Vector2d local) {
        float x = global.scalarMultiply(xAxis) + originToLSC.x;
        float y = global.scalarMultiply(yAxis) + originToLSC.y;
        local.setV(x, y);
    }

    public Vector2d pointToLocalSC(Vector2d global) {
        Vector2d local = new Vector2d();
        pointToLocalSC(global, local);
        return local;
    }

    public void pointToGlobalSC(Vector2d local, Vector2d global) {
        float x = origin.x + local.x * xAxis.x + local.y * yAxis.x;
        float y = origin.y + local.x * xAxis.y + local.y * yAxis.y;
        global.setV(x, y);
    }

    public Vector2d pointToGlobalSC(Vector2d local) {
        Vector2d global = new Vector2d();
        pointToGlobalSC(local, global);
        return global;
    }
}
