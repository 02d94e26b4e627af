package com.renroza.nothing.widgetspro.activities;

import android.view.View;
import android.widget.AdapterView;


/**
 * Modes 0 to 3 store the chosen position and redraw the first image off the UI thread; 4 and 5 act
 * on list and search views.
 */
public final class SpinnerSelectionListener
        implements AdapterView.OnItemSelectedListener {

    public final int mode;
    public final Object target;

    public SpinnerSelectionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                PhotoActivityCircle target = (PhotoActivityCircle) this.target;
                target.selectedPosition = position;
                // the spinner's own call at layout reports the shape it opened on (shapeIndex)
                target.shapePicked |= position != target.shapeIndex;
                // With no images picked, only the position is stored until an image exists.
                if (!target.imagePaths.isEmpty()) {
                    String s = target.imagePaths.get(0);
                    BitmapDecodeTask runnable = new BitmapDecodeTask(target, s, 1);
                    // Decoding runs on the executor so the selection callback never blocks on
                    // bitmap work.
                    target.executor.execute(runnable);
                }
                return;
            }

            case 1: {
                PhotoActivityCircleDuplicate duplicate = (PhotoActivityCircleDuplicate) this.target;
                duplicate.selectedPosition = position;
                if (!duplicate.imagePaths.isEmpty()) {
                    String s = duplicate.imagePaths.get(0);
                    BitmapDecodeTask2 runnable = new BitmapDecodeTask2(duplicate, s, 2);
                    duplicate.executor.execute(runnable);
                }
                return;
            }

            case 2: {
                PhotoActivityCircleR circleR = (PhotoActivityCircleR) this.target;
                circleR.selectedPosition = position;
                if (!circleR.imagePaths.isEmpty()) {
                    String s = circleR.imagePaths.get(0);
                    BitmapLoadTask runnable = new BitmapLoadTask(circleR, s, 1);
                    circleR.executor.execute(runnable);
                }
                return;
            }

            case 3: {
                PhotoActivityCircleRounded rounded = (PhotoActivityCircleRounded) this.target;
                rounded.selectedPosition = position;
                if (!rounded.imagePaths.isEmpty()) {
                    String s = rounded.imagePaths.get(0);
                    PhotoBitmapLoader runnable = new PhotoBitmapLoader(rounded, s, 2);
                    rounded.executor.execute(runnable);
                }
                return;
            }

            default:
                // Kinds 4 and 5 were appcompat's own ListPopupWindow / SearchView item listeners
                // that R8 merged in; the app never constructs them and the library keeps its own.
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        switch (mode) {
            case 4:
            case 5:
            default:
                return;
        }
    }
}
