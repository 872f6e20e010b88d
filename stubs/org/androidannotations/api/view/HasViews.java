// Replaces AndroidAnnotations 3.3.2's HasViews: its View findViewById(int) clashes with the generic
// Activity.findViewById of API 26+, so generated Foo_ classes fail to compile; same erasure as before.
package org.androidannotations.api.view;

import android.view.View;

public interface HasViews {
	<T extends View> T findViewById(int id);
}
