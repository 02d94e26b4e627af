package app.util2;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;

import app.res.ColorStateListItemStyleable;

import java.io.IOException;
import java.lang.reflect.Array;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a ColorStateList from a selector XML resource, with optional per-item alpha scaling and
 * L* (CIE lightness) adjustment.
 */
public abstract class ColorStateListInflater {
  /**
   * Holds one TypedValue per thread, reused for every item, so no value is shared between threads.
   */
  public static final ThreadLocal typedValueCache = new ThreadLocal();

  /**
   * Skips to the first start tag and raises "No start tag found" if the document ends first. Any
   * failure, checked ones included, is rethrown unwrapped.
   */
  public static ColorStateList createFromXml(Resources resources, XmlResourceParser xmlPullParser, Resources.Theme theme) {
    try {
      AttributeSet attributeSet = Xml.asAttributeSet(xmlPullParser);
      int eventType;
      do {
        eventType = xmlPullParser.next();
        if (eventType == 2) {
          break;
        }
      } while (eventType != 1);
      if (eventType == 2) {
        return createFromXmlInner(resources, xmlPullParser, attributeSet, theme);
      }
      throw new XmlPullParserException("No start tag found");
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public static ColorStateList createFromXmlInner(Resources resources, XmlResourceParser xmlResourceParser, AttributeSet attributeSet, Resources.Theme theme) throws IOException, XmlPullParserException {
    int depth;
    float alphaMod;
    String name = xmlResourceParser.getName();
    // The parser must sit on a selector start tag.
    if (!name.equals("selector")) {
      throw new XmlPullParserException(xmlResourceParser.getPositionDescription() + ": invalid color state list tag " + name);
    }
    int innerDepth = xmlResourceParser.getDepth() + 1;
    int[][] stateSpecs = new int[20][];
    int[] colors = new int[20];
    int count = 0;
    while (true) {
      int next = xmlResourceParser.next();
      // Stops at end of document or at the end tag that closes the selector; end tags of deeper
      // elements keep the loop going.
      if (next == 1 || ((depth = xmlResourceParser.getDepth()) < innerDepth && next == 3)) {
        break;
      }
      // Only item start tags directly under the selector are read; other elements are ignored.
      if (next == 2 && depth <= innerDepth && xmlResourceParser.getName().equals("item")) {
        int[] attrs = ColorStateListItemStyleable.attrs;
        TypedArray typedArray = theme == null ? resources.obtainAttributes(attributeSet, attrs) : theme.obtainStyledAttributes(attributeSet, attrs, 0, 0);
        int resourceId = typedArray.getResourceId(0, -1);
        int color = -65281;
        if (resourceId == -1) {
          color = typedArray.getColor(0, -65281);
        } else {
          ThreadLocal threadLocal = typedValueCache;
          TypedValue typedValue = (TypedValue) threadLocal.get();
          if (typedValue == null) {
            typedValue = new TypedValue();
            threadLocal.set(typedValue);
          }
          resources.getValue(resourceId, typedValue, true);
          int valueType = typedValue.type;
          // TypedValue color int types (28–31) are read directly. Any other referenced resource is
          // parsed as a nested color state list and its default color is used, falling back to
          // getColor if that throws.
          if (valueType >= 28 && valueType <= 31) {
            color = typedArray.getColor(0, -65281);
          } else {
            try {
              color = createFromXml(resources, resources.getXml(resourceId), theme).getDefaultColor();
            } catch (Exception e) {
              color = typedArray.getColor(0, -65281);
            }
          }
        }
        // Index 1 wins over 3 for alpha and 2 over 4 for L*; with neither, alpha stays 1 and L* is
        // -1, meaning none.
        if (typedArray.hasValue(1)) {
          alphaMod = typedArray.getFloat(1, 1.0f);
        } else if (typedArray.hasValue(3)) {
          alphaMod = typedArray.getFloat(3, 1.0f);
        } else {
          alphaMod = 1.0f;
        }
        float lStar = typedArray.hasValue(2) ? typedArray.getFloat(2, -1.0f) : typedArray.getFloat(4, -1.0f);
        typedArray.recycle();
        int attributeCount = attributeSet.getAttributeCount();
        int[] stateSpec = new int[attributeCount];
        int stateCount = 0;
        for (int attrIndex = 0; attrIndex < attributeCount; attrIndex++) {
          int attributeNameResource = attributeSet.getAttributeNameResource(attrIndex);
          // Attributes with these four IDs are skipped. Every other attribute becomes a state: its
          // ID when true, the negated ID when false.
          if (attributeNameResource != 16843173 && attributeNameResource != 16843551 && attributeNameResource != 2130968627 && attributeNameResource != 2130969305) {
            int nextCount = stateCount + 1;
            if (!attributeSet.getAttributeBooleanValue(attrIndex, false)) {
              attributeNameResource = -attributeNameResource;
            }
            stateSpec[stateCount] = attributeNameResource;
            stateCount = nextCount;
          }
        }
        // Trims the spec to exactly stateCount entries; an item with no state attributes gets an
        // empty spec, which matches any state.
        int[] trimStateSet = StateSet.trimStateSet(stateSpec, stateCount);
        boolean hasLStar = lStar >= 0.0f && lStar <= 100.0f;
        if (alphaMod != 1.0f || hasLStar) {
          // Example: alpha 255 with alphaMod 0.5 rounds to (int)(127.5 + 0.5) = 128 before j is
          // applied.
          int alpha = com.bumptech.glide.d_2.j((int) ((Color.alpha(color) * alphaMod) + 0.5f), 0, 255);
          if (hasLStar) {
            Cam16Color cam = Cam16Color.fromInt(color);
            ColorViewingConditions conditions = ColorViewingConditions.standard;
            float highChroma = cam.chroma;
            // Chroma under 1, or L* rounding to 0 or 100, skips the search; the result then
            // depends on lStar alone.
            if (!(highChroma < 1.0d) && !(Math.round(lStar) <= 0.0d) && !(Math.round(lStar) >= 100.0d)) {
              float hue = cam.hue;
              if (hue < 0.0f) {
                hue = 0.0f;
              } else {
                hue = Math.min(360.0f, hue);
              }
              // Search over chroma (and lightness within it) for a color of this hue with the requested L*
              float lowChroma = 0.0f;
              float midChroma = highChroma;
              boolean firstPass = true;
              boolean found = false;
              Cam16Color bestCam = null;
              // The first pass tries the full chroma and takes any match. Otherwise chroma is
              // bisected between 0 and the original, raising the floor on each match, until the
              // bounds are within 0.4.
              while (Math.abs(lowChroma - highChroma) >= 0.4f) {
                float bestDeltaL = 1000.0f;
                float highJ = 100.0f;
                float lowJ = 0.0f;
                float bestDeltaE = 1000.0f;
                Cam16Color candidate = null;
                // Bisects lightness J over 0–100 until the interval is at most 0.01 wide, about 14
                // halvings.
                while (Math.abs(lowJ - highJ) > 0.01f) {
                  float midJ = ((highJ - lowJ) / 2.0f) + lowJ;
                  int argb = Cam16Color.fromJch(midJ, midChroma, hue).toColor(ColorViewingConditions.standard);
                  float red = ButtonClickListener3.linearized(Color.red(argb));
                  float green = ButtonClickListener3.linearized(Color.green(argb));
                  float blue = ButtonClickListener3.linearized(Color.blue(argb));
                  float[] matrixRow = ButtonClickListener3.srgbToXyz[1];
                  float y = ((blue * matrixRow[2]) + ((green * matrixRow[1]) + (red * matrixRow[0]))) / 100.0f;
                  float computedLStar;
                  // CIE L* from relative luminance Y, with the linear segment below 0.008856 and
                  // the cube-root form above it.
                  if (y <= 0.008856452f) {
                    computedLStar = y * 903.2963f;
                  } else {
                    computedLStar = (((float) Math.cbrt(y)) * 116.0f) - 16.0f;
                  }
                  float deltaL = Math.abs(lStar - computedLStar);
                  // A candidate needs L* within 0.2 of the target and a hue round-trip distance of
                  // at most 1.0 in the scaled J*a*b* metric.
                  if (deltaL < 0.2f) {
                    Cam16Color fromArgb = Cam16Color.fromInt(argb);
                    Cam16Color sameHue = Cam16Color.fromJch(fromArgb.lightness, fromArgb.chroma, hue);
                    float deltaJ = fromArgb.jstar - sameHue.jstar;
                    float deltaA = fromArgb.astar - sameHue.astar;
                    float deltaB = fromArgb.bstar - sameHue.bstar;
                    float deltaE = (float) (Math.pow(Math.sqrt((deltaB * deltaB) + ((deltaA * deltaA) + (deltaJ * deltaJ))), 0.63d) * 1.41d);
                    if (deltaE <= 1.0f) {
                      bestDeltaE = deltaE;
                      bestDeltaL = deltaL;
                      candidate = fromArgb;
                    }
                  }
                  if (bestDeltaL == 0.0f && bestDeltaE == 0.0f) {
                    break;
                  }
                  if (computedLStar < lStar) {
                    lowJ = midJ;
                  } else {
                    highJ = midJ;
                  }
                }
                if (firstPass) {
                  if (candidate != null) {
                    color = candidate.toColor(conditions);
                    found = true;
                    break;
                  }
                  midChroma = ((highChroma - lowChroma) / 2.0f) + lowChroma;
                  firstPass = false;
                } else {
                  if (candidate == null) {
                    highChroma = midChroma;
                  } else {
                    bestCam = candidate;
                    lowChroma = midChroma;
                  }
                  midChroma = ((highChroma - lowChroma) / 2.0f) + lowChroma;
                }
              }
              if (!found) {
                color = bestCam == null ? ButtonClickListener3.intFromLstar(lStar) : bestCam.toColor(conditions);
              }
            } else {
              color = ButtonClickListener3.intFromLstar(lStar);
            }
          }
          // Replaces the alpha byte and keeps the RGB of the possibly adjusted color.
          color = (color & 16777215) | (alpha << 24);
        }
        int newCount = count + 1;
        // Both arrays grow to twice the count when full, e.g. from 20 to 40 when the 21st item
        // arrives.
        if (newCount > colors.length) {
          int[] grownColors = new int[count <= 4 ? 8 : count * 2];
          System.arraycopy(colors, 0, grownColors, 0, count);
          colors = grownColors;
        }
        colors[count] = color;
        if (newCount > stateSpecs.length) {
          int[][] grownSpecs = (int[][]) Array.newInstance((Class<?>) stateSpecs.getClass().getComponentType(), count <= 4 ? 8 : count * 2);
          System.arraycopy(stateSpecs, 0, grownSpecs, 0, count);
          stateSpecs = grownSpecs;
        }
        stateSpecs[count] = trimStateSet;
        count = newCount;
      }
    }
    // Trims the arrays to the item count; a selector with no items yields an empty list.
    int[] finalColors = new int[count];
    int[][] finalStateSpecs = new int[count][];
    System.arraycopy(colors, 0, finalColors, 0, count);
    System.arraycopy(stateSpecs, 0, finalStateSpecs, 0, count);
    return new ColorStateList(finalStateSpecs, finalColors);
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
