// Stand-in for Material Components' MaterialPickerOnPositiveButtonClickListener (not on Maven Central).
package com.google.android.material.datepicker;

public interface MaterialPickerOnPositiveButtonClickListener<S> {
    void onPositiveButtonClick(S selection);
}
