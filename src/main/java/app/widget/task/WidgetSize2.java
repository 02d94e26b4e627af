package app.widget.task;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.parser.moshi.JsonReader;
import com.airbnb.lottie.utils.GammaEvaluator;
import com.airbnb.lottie.utils.MiscUtils;

import java.io.IOException;

/**
 * Computes a widget size, and also parses gradient color stops from a flat JSON number list.
 */
public final class WidgetSize2 {

    // Widget size, or the number of color stops when used as a parser (-1 means derive it from the data)
    public int size;

    public WidgetSize2(Context context, Bundle bundle) {
        if (bundle != null) {
            int minWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxHeight = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            int minHeightThreshold = preferences.getInt("widget_min_height_threshold", 145);
            int maxWidthForScaling = preferences.getInt("widget_max_width_for_scaling", 200);

            // Same rule as WidgetSize: short widgets cap width at the preference value, taller
            // ones use the smaller dimension.
            int calculatedSize = (minHeight < minHeightThreshold) ?
                    Math.min(minWidth, maxWidthForScaling) :
                    Math.min(minWidth, minHeight);

            this.size = calculatedSize ;
            float density = context.getResources().getDisplayMetrics().density;
            return;
        }
        this.size = 168;
    }

    public WidgetSize2(int size) {
        this.size = size;
    }

    public WidgetSize2() {
    }

    public final GradientColor parse(JsonReader reader, float scale) throws IOException {
        boolean isArray;
        ArrayList list = new ArrayList();
        // Accepts either a bare sequence of numbers or one wrapped in an array.
        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
            isArray = true;
        } else {
            isArray = false;
        }
        if (isArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            list.add(Float.valueOf((float) reader.nextDouble()));
        }
        // A single stop at position 1 is widened into two identical stops at 0 and 1. For example,
        // 1, r, g, b becomes 0, r, g, b, 1, r, g, b.
        if (list.size() == 4 && ((Float) list.get(0)).floatValue() == 1.0f) {
            list.set(0, Float.valueOf(0.0f));
            list.add(1.0f);
            list.add((Float) list.get(1));
            list.add((Float) list.get(2));
            list.add((Float) list.get(3));
            this.size = 2;
        }
        if (isArray) {
            reader.endArray();
        }
        // With -1 the stop count is derived from the data; 12 values give 3 stops, and any extra
        // values become opacity data.
        if (this.size == -1) {
            this.size = list.size() / 4;
        }
        int colorCount = this.size;
        float[] positions = new float[colorCount];
        int[] colors = new int[colorCount];
        // Each color stop takes four values: position, red, green, blue
        int colorValueCount = this.size * 4;
        int red = 0;
        int green = 0;
        for (int index = 0; index < colorValueCount; index++) {
            int colorIndex = index / 4;
            double value = ((Float) list.get(index)).floatValue();
            int component = index % 4;
            if (component != 0) {
                if (component != 1) {
                    if (component != 2) {
                        if (component == 3) {
                            colors[colorIndex] = Color.argb(255, red, green, (int) (value * 255.0d));
                        }
                    } else {
                        green = (int) (value * 255.0d);
                    }
                } else {
                    red = (int) (value * 255.0d);
                }
            } else if (colorIndex > 0) {
                float previous = positions[colorIndex - 1];
                float position = (float) value;
                // Keeps positions increasing so binary search works; equal positions 0.5 and 0.5
                // become 0.5 and 0.51.
                if (previous >= position) {
                    position += 0.01f;
                }
                positions[colorIndex] = position;
            } else {
                positions[colorIndex] = (float) value;
            }
        }
        GradientColor colorStops = new GradientColor(positions, colors);
        // With no extra values the stops keep full alpha.
        if (list.size() <= colorValueCount) {
            return colorStops;
        }
        // The remaining values are pairs of opacity position and opacity
        int opacityCount = (list.size() - colorValueCount) / 2;
        float[] opacityPositions = new float[opacityCount];
        float[] opacities = new float[opacityCount];
        int opacityIndex = 0;
        for (int index = colorValueCount; index < list.size(); index++) {
            // Parity of the absolute index decides the role, so an odd colorValueCount cannot
            // occur because it is always a multiple of four.
            if (index % 2 == 0) {
                opacityPositions[opacityIndex] = ((Float) list.get(index)).floatValue();
            } else {
                opacities[opacityIndex] = ((Float) list.get(index)).floatValue();
                opacityIndex++;
            }
        }
        float[] mergedPositions = colorStops.getPositions();
        if (mergedPositions.length == 0) {
            mergedPositions = opacityPositions;
        } else if (opacityCount != 0) {
            // Merge both sorted position lists, keeping equal positions once
            int mergedLength = mergedPositions.length + opacityCount;
            float[] merged = new float[mergedLength];
            int duplicates = 0;
            int colorPos = 0;
            int opacityPos = 0;
            // Both inputs must already be ascending; a position present in both lists is written
            // once and counted so the array can be trimmed.
            for (int index = 0; index < mergedLength; index++) {
                float colorPosition = colorPos < mergedPositions.length ? mergedPositions[colorPos] : Float.NaN;
                float opacityPosition = opacityPos < opacityCount ? opacityPositions[opacityPos] : Float.NaN;
                if (!Float.isNaN(opacityPosition) && !(colorPosition < opacityPosition)) {
                    if (!Float.isNaN(colorPosition) && !(opacityPosition < colorPosition)) {
                        merged[index] = colorPosition;
                        colorPos++;
                        opacityPos++;
                        duplicates++;
                    } else {
                        merged[index] = opacityPosition;
                        opacityPos++;
                    }
                } else {
                    merged[index] = colorPosition;
                    colorPos++;
                }
            }
            if (duplicates == 0) {
                mergedPositions = merged;
            } else {
                mergedPositions = Arrays.copyOf(merged, mergedLength - duplicates);
            }
        }
        int[] mergedColors = new int[mergedPositions.length];
        for (int index = 0; index < mergedPositions.length; index++) {
            float position = mergedPositions[index];
            int colorSearch = Arrays.binarySearch(positions, position);
            int opacitySearch = Arrays.binarySearch(opacityPositions, position);
            int[] stopColors = colorStops.getColors();
            // A position that is a color stop takes alpha interpolated from the opacity stops,
            // clamped to the first or last opacity outside their range.
            if (colorSearch >= 0 && opacitySearch <= 0) {
                int color = stopColors[colorSearch];
                int argb;
                withOpacity: {
                    if (opacityCount >= 2 && !(position <= opacityPositions[0])) {
                        for (int j = 1; j < opacityCount; j++) {
                            float opacityPosition = opacityPositions[j];
                            if (opacityPosition < position && j != opacityCount - 1) {
                                continue;
                            }
                            float opacity;
                            if (opacityPosition <= position) {
                                opacity = opacities[j];
                            } else {
                                int previousIndex = j - 1;
                                float previousPosition = opacityPositions[previousIndex];
                                opacity = MiscUtils.lerp(opacities[previousIndex], opacities[j], (position - previousPosition) / (opacityPosition - previousPosition));
                            }
                            argb = Color.argb((int) (opacity * 255.0f), Color.red(color), Color.green(color), Color.blue(color));
                            break withOpacity;
                        }
                        throw new IllegalArgumentException("Unreachable code.");
                    }
                    argb = Color.argb((int) (opacities[0] * 255.0f), Color.red(color), Color.green(color), Color.blue(color));
                }
                mergedColors[index] = argb;
            } else {
                // Otherwise the position comes from the opacity list; a negative search result is
                // turned into its insertion index.
                if (opacitySearch < 0) {
                    opacitySearch = -(opacitySearch + 1);
                }
                float opacity = opacities[opacitySearch];
                int argb;
                withColor: {
                    // The color is interpolated between the surrounding color stops, or taken from
                    // the last stop past the end, and then combined with the found opacity.
                    if (stopColors.length >= 2 && position != positions[0]) {
                        for (int j = 1; j < colorCount; j++) {
                            float colorPosition = positions[j];
                            if (colorPosition < position && j != colorCount - 1) {
                                continue;
                            }
                            if (j == colorCount - 1 && position >= colorPosition) {
                                argb = Color.argb((int) (opacity * 255.0f), Color.red(stopColors[j]), Color.green(stopColors[j]), Color.blue(stopColors[j]));
                                break withColor;
                            }
                            int previousIndex = j - 1;
                            float previousPosition = positions[previousIndex];
                            int nextColor = stopColors[j];
                            int blended = GammaEvaluator.evaluate((position - previousPosition) / (colorPosition - previousPosition), stopColors[previousIndex], nextColor);
                            argb = Color.argb((int) (opacity * 255.0f), Color.red(blended), Color.green(blended), Color.blue(blended));
                            break withColor;
                        }
                        throw new IllegalArgumentException("Unreachable code.");
                    }
                    // With one color stop, or at the first position, the stored color is used
                    // unchanged, with its existing alpha.
                    argb = stopColors[0];
                }
                mergedColors[index] = argb;
            }
        }
        return new GradientColor(mergedPositions, mergedColors);
    }
}
