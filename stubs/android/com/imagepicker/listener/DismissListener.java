// Stand-in for ImagePicker (not served by the registries here): told when the source chooser is dismissed.
package com.imagepicker.listener;

public interface DismissListener {
    void onDismiss();
}
