/*
 * Sets the first shared element's rotationY to 0 at the start of the shared element transition and
 * to 180 at its end, so a rotation-based transition sees those two values. Only element 0 is
 * touched, and an empty element list throws. The two angles are package-private fields that can be
 * changed.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.view.View;

import java.util.List;

@TargetApi(21)
public class FlipSharedElementCallback extends SharedElementCallback {
    float startRotation = 0.0f;
    float endRotation = 180.0f;

    @Override
    public void onSharedElementStart(List<String> sharedElementNames,
                                     List<View> sharedElements,
                                     List<View> sharedElementSnapshots) {
        sharedElements.get(0).setRotationY(startRotation);
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames,
                                   List<View> sharedElements,
                                   List<View> sharedElementSnapshots) {
        sharedElements.get(0).setRotationY(endRotation);
    }
}
