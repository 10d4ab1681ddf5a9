/*
 * Forwards interpolation queries to one of two curve objects, chosen by whichever setup method ran
 * last. Both setup methods switch the active curve before configuring it, and a(), isLinear() and
 * getInterpolation() all read from that same active curve.
 */
package app.motion;

import androidx.constraintlayout.motion.widget.n_2;

import curves.DefaultCurve;
import curves.PackToItemMapper;
import curves.UiThreadRunner;

/**
 * Interpolator that delegates to whichever curve was configured last.
 */
public class CurveInterpolator extends n_2 {
    private UiThreadRunner customCurve;
    private DefaultCurve defaultCurve = new DefaultCurve();
    /**
     * Relies on defaultCurve being declared and initialized above it, so queries work before any
     * setup call runs.
     */
    private PackToItemMapper activeCurve = this.defaultCurve;

    @Override
    public float a() {
        return this.activeCurve.getValue();
    }

    public void setupSpline(float f, float f2, float f3, float f4, float f5, float f6) {
        DefaultCurve curve = this.defaultCurve;
        this.activeCurve = curve;
        curve.configure(f, f2, f3, f4, f5, f6);
    }

    public boolean isLinear() {
        return this.activeCurve.isFinished();
    }

    public void setupCustomCurve(float f, float f2, float f3, float f4, float f5, float f6, float f7, int i) {
        // Created once on first use, and later calls reconfigure that same instance.
        if (this.customCurve == null) {
            this.customCurve = new UiThreadRunner();
        }
        UiThreadRunner curve = this.customCurve;
        this.activeCurve = curve;
        curve.configureCurve(f, f2, f3, f4, f5, f6, f7, i);
    }

    @Override
    public float getInterpolation(float f) {
        return this.activeCurve.getInterpolation(f);
    }
}
