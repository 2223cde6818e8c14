/*
 * Static helpers that turn numeric weather condition codes and compass abbreviations into drawable
 * resources, rotation angles, localized strings and scale indices, plus small stream, date,
 * network and locale utilities. The icon, background and image selectors all branch on the same
 * groups of condition codes. For a few groups they pick a day or night variant, either from a
 * caller-supplied flag or by asking isCurrentTimeInRange. That method compares "hh:mm a" strings
 * after converting them to seconds since midnight with parseClockTime. The only shared state is
 * the public static weatherItems list, which no method here reads or writes.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import weather.forecast.barometer.temperature.R;

public class WeatherUtils {


    /**
     * Public, static and mutable, so every caller shares the same list; nothing here guards
     * concurrent access.
     */
    public static List<City> weatherItems;

    /**
     * Angles run with S at 0 and N at 180, growing through the west side (W 90, NW 135) and going
     * negative on the east side (E -90, SE -45). Matching is exact and case-sensitive, so "n" or
     * an empty string returns the default 0, the same as "S". A null direction throws
     * NullPointerException because equals is called on it. Example: "NNW" gives 157.5, halfway
     * between NW at 135 and N at 180.
     */
    public static float directionToAngle(String direction) {

        float angle = 0.0f;

        if (direction.equals("N")) {
            angle = 180.0f;
        } else if (direction.equals("NE")) {
            angle = 225.0f;
        } else if (direction.equals("NNE")) {
            angle = 202.5f;
        } else if (direction.equals("ENE")) {
            angle = 247.5f;
        } else if (direction.equals("S")) {
            angle = 0.0f;
        } else if (direction.equals("SE")) {
            angle = -45.0f;
        } else if (direction.equals("SSE")) {
            angle = -22.5f;
        } else if (direction.equals("SW")) {
            angle = 45.0f;
        } else if (direction.equals("SSW")) {
            angle = 22.5f;
        } else if (direction.equals("W")) {
            angle = 90.0f;
        } else if (direction.equals("WSW")) {
            angle = 67.5f;
        } else if (direction.equals("NW")) {
            angle = 135.0f;
        } else if (direction.equals("WNW")) {
            angle = 112.5f;
        } else if (direction.equals("NNW")) {
            angle = 157.5f;
        } else if (direction.equals("E")) {
            angle = -90.0f;
        } else if (direction.equals("ESE")) {
            angle = -67.5f;
        }

        return angle;
    }

    /**
     * The time check is always on, so for codes with day and night icons the result depends on the
     * device clock compared against sunrise and sunset.
     */
    public static int getWeatherIcon(int windCode, String sunrise, String sunset) {
        return getWeatherIconForTime(windCode, sunrise, sunset, true);
    }

    /**
     * The first matching code group returns at once; codes in no group fall through to
     * weather_icon30. Only codes 179, 176, 260/248, 122, 119/116 and 113 have two icons. They
     * return the day icon only when isTimeCheck is true and the current time lies within
     * sunrise..sunset. Example: code 113, sunrise "06:00 AM", sunset "06:30 PM", now 2:00 PM gives
     * 50400 seconds, which is inside 21600..66600, so weather_icon01 is returned; with isTimeCheck
     * false it is weather_icon06.
     */
    public static int getWeatherIconForTime(int windCode, String sunrise, String sunset, boolean isTimeCheck) {
        // This default is returned explicitly for code 353 and for the 296/293/284/281/266/263/185
        // group; it is not a fallback for unknown codes.
        int iconRes = R.drawable.weather_icon16;

        if (395 == windCode || 392 == windCode) {
            return R.drawable.weather_icon22;

        } else if (389 == windCode || 386 == windCode) {
            return R.drawable.weather_icon19;


        } else if (314 == windCode || 311 == windCode || 320 == windCode || 317 == windCode || 365 == windCode || 362 == windCode || 182 == windCode) {
            return R.drawable.weather_icon24;

        } else if (374 == windCode || 377 == windCode) {
            return R.drawable.weather_icon26;

        } else if (350 == windCode) {
            return R.drawable.weather_icon25;

        } else if (371 == windCode || 332 == windCode || 329 == windCode || 368 == windCode || 326 == windCode || 323 == windCode) {
            return R.drawable.weather_icon21;

        } else if (179 == windCode) {
            // The && short-circuits, so the clock is not read when isTimeCheck is false and
            // sunrise and sunset are then ignored.
            if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                return R.drawable.weather_icon05;
            }
            return R.drawable.weather_icon10;


        } else if (359 == windCode) {
            return R.drawable.weather_icon18;

        } else if (356 == windCode) {
            return R.drawable.weather_icon17;


        } else if (353 == windCode) {
            return iconRes;


        } else if (338 == windCode || 335 == windCode) {
            return R.drawable.weather_icon21;


        } else if (308 == windCode || 305 == windCode) {
            return R.drawable.weather_icon18;


        } else if (302 == windCode || 299 == windCode) {
            return R.drawable.weather_icon17;


        } else if (296 == windCode || 293 == windCode || 284 == windCode || 281 == windCode || 266 == windCode || 263 == windCode || 185 == windCode) {
            return iconRes;


        } else if (176 == windCode) {
            if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                return R.drawable.weather_icon04;
            }
            return R.drawable.weather_icon09;


        } else if (260 == windCode || 248 == windCode) {
            if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                return R.drawable.weather_icon03;
            }
            return R.drawable.weather_icon08;


        } else if (143 == windCode) {
            return R.drawable.weather_icon15;

        } else if (230 == windCode || 227 == windCode) {
            return R.drawable.weather_icon21;

        } else if (200 == windCode) {
            return R.drawable.weather_icon23;

        } else if (122 == windCode) {
            if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                return R.drawable.weather_icon28;
            }
            return R.drawable.weather_icon11;


        } else if (119 == windCode || 116 == windCode) {
            if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                return R.drawable.weather_icon02;
            }
            return R.drawable.weather_icon07;


        } else if (113 == windCode) {
            if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                return R.drawable.weather_icon01;
            }
            return R.drawable.weather_icon06;


        } else {
            return R.drawable.weather_icon30;
        }
    }

    public static int getWeatherIconForCode(int windCode, boolean isTimeCheck) {
        // With null sunrise and sunset, isCurrentTimeInRange always returns true, so isTimeCheck
        // alone decides: true gives the day variant and false gives the night one.
        return getWeatherIconForTime(windCode, null, null, isTimeCheck);
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. Example:
     * 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }

    public static String getStrengthText(Context context, int number) {
        // The initial value only survives for negative numbers, since every value from 0 upward
        // hits one of the branches below.
        String string = context.getResources().getString(R.string.strong);

        // Buckets: 0-2 weakest, 3-4 weak, 5-6 medium, 7-9 strong, 10 and above very_strong.
        // Example: 6 gives medium and 7 gives strong.
        if (number >= 0 && number <= 2) {
            string = context.getString(R.string.weakest);

        } else if (number >= 3 && number <= 4) {
            string = context.getString(R.string.weak);

        } else if (number >= 5 && number <= 6) {
            string = context.getString(R.string.medium);

        } else if (number >= 7 && number <= 9) {
            string = context.getString(R.string.strong);

        } else if (number >= 10) {
            string = context.getString(R.string.very_strong);
        }

        return string;
    }

    /**
     * The same sixteen abbreviations as directionToAngle are mapped to localized strings. Any
     * unrecognized value falls back to R.string.n and is shown exactly like "N". A null direction
     * throws NullPointerException.
     */
    public static String getWindDirectionText(Context context, String direction) {
        String windDirection = context.getString(R.string.n);
        if (direction.equals("N")) {
            windDirection = context.getString(R.string.n);

        } else if (direction.equals("NNE")) {
            windDirection = context.getString(R.string.nne);

        } else if (direction.equals("NE")) {

            windDirection = context.getString(R.string.ne);

        } else if (direction.equals("ENE")) {

            windDirection = context.getString(R.string.ene);

        } else if (direction.equals("E")) {

            windDirection = context.getString(R.string.e);

        } else if (direction.equals("ESE")) {

            windDirection = context.getString(R.string.ese);

        } else if (direction.equals("SE")) {

            windDirection = context.getString(R.string.se);

        } else if (direction.equals("SSE")) {

            windDirection = context.getString(R.string.sse);

        } else if (direction.equals("S")) {

            windDirection = context.getString(R.string.s);

        } else if (direction.equals("SSW")) {

            windDirection = context.getString(R.string.ssw);

        } else if (direction.equals("SW")) {

            windDirection = context.getString(R.string.sw);

        } else if (direction.equals("WSW")) {

            windDirection = context.getString(R.string.wsw);

        } else if (direction.equals("W")) {

            windDirection = context.getString(R.string.w);

        } else if (direction.equals("WNW")) {

            windDirection = context.getString(R.string.wnw);

        } else if (direction.equals("NW")) {

            windDirection = context.getString(R.string.nw);

        } else if (direction.equals("NNW")) {

            windDirection = context.getString(R.string.nnw);

        }
        return windDirection;
    }

    /**
     * Lines are appended with no separator, so line breaks are dropped: "a\nb" comes back as "ab".
     * InputStreamReader is built without a charset, so the platform default decodes the bytes. The
     * reader is not closed here, so closing is still the caller's job.
     */
    public static String readStream(InputStream is) {
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        bufferedReader = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // On a read error, the text read so far is still returned; callers cannot tell a
            // partial result from a complete one.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static String formatDate(Date day, String format) {
        // A new formatter is created on each call, and the default locale means month and day
        // names follow the device language. An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.getDefault()).format(day);
    }

    public static boolean isDayCondition(int weatherCode) {
        //The below mentioned weather conditions returns the false value everything else returns the true value.
        ArrayList<Integer> nightConditions = new ArrayList<>();
        // The list is rebuilt on every call; contains compares boxed Integers with equals, so the
        // int argument matches by value. Example: 200 gives false and 143 gives true.
        nightConditions.add(113);
        nightConditions.add(119);
        nightConditions.add(116);
        nightConditions.add(122);
        nightConditions.add(200);

        return !nightConditions.contains(weatherCode);
    }

    public static boolean isNetworkAvailable(Context context) {
        // Only a null context is guarded here; a null system service would still throw on the next
        // call.
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true as soon as any active network is reported, without looking at its further
        // state.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Both bounds are inclusive and compared as seconds since midnight. Example: with min "06:15
     * AM" (22500) and max "07:45 PM" (71100), a current time of exactly 7:45 PM still counts as
     * inside. If min is later than max, as for a range crossing midnight, the result is always
     * false.
     */
    public static boolean isCurrentTimeInRange(String min, String max) {

        // Missing bounds are treated as "in range". This makes the icon and background methods
        // fall back to their day variants.
        if (min == null || max == null || min.isEmpty() || max.isEmpty()) {
            return true;
        }
        // Locale.US keeps the marker as the literal "AM"/"PM" text that parseClockTime searches
        // for, whatever the device language. Seconds are dropped because the pattern stops at
        // minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
        final int mCurrentTime = parseClockTime(sdf.format(new Date()));
        final int mMinTime = parseClockTime(min);
        final int mMaxTime = parseClockTime(max);
        return mCurrentTime >= mMinTime && mCurrentTime <= mMaxTime;
    }

    /**
     * The offset is a whole number of hours in text form. An empty bound or offset returns true,
     * and a non-numeric offset makes Integer.parseInt throw NumberFormatException. As in
     * isCurrentTimeInRange, only hour and minute take part in the inclusive comparison.
     */
    public static boolean isTimeInRangeWithOffset(String min, String max, String offset) {

        if (TextUtils.isEmpty(min) || TextUtils.isEmpty(max) || TextUtils.isEmpty(offset)) {
            return true;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);

        if (offset.contains(".")) {
            // Anything after the first dot is cut off, so "5.5" becomes "5" and "-3.5" becomes
            // "-3". Half-hour offsets therefore lose their fraction.
            offset = offset.substring(0, offset.indexOf("."));
        }

        // TimeZone.getTimeZone returns GMT for any ID it cannot understand. In that case the hour
        // shift below yields GMT plus the offset.
        final TimeZone timeZone = TimeZone.getTimeZone("UTC " + offset);
        Calendar cal = Calendar.getInstance(timeZone);
        // Calendar is lenient by default, so an hour outside 0-23 rolls into the next or previous
        // day. Example: 22 + 5 = 27 becomes 03:00 the following day.
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + Integer.parseInt(offset));
        // The deprecated Date constructor reads these fields in the device's default zone. The
        // formatter then prints the same clock fields, so only their hour and minute reach
        // parseClockTime.
        Date d = new Date(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));

        final int mCurrentTime = parseClockTime(sdf.format(d));
        final int mMinTime = parseClockTime(min);
        final int mMaxTime = parseClockTime(max);
        return mCurrentTime >= mMinTime && mCurrentTime <= mMaxTime;
    }

    /**
     * Speeds below 1, including negatives, give 0, and speeds above 250 give 19. Because the
     * branches are tested in order, 74 matches the 62..74 branch first and gets 8, not 9. Example:
     * 30 falls in 29..38, giving 5.
     */
    public static int getRangeIndex(int windSpeed) {
        int index = 0;
        if (windSpeed < 1) {
            index = 0;
        } else if (windSpeed >= 1 && windSpeed <= 5) {
            index = 1;
        } else if (windSpeed >= 6 && windSpeed <= 11) {
            index = 2;
        } else if (windSpeed >= 12 && windSpeed <= 19) {
            index = 3;
        } else if (windSpeed >= 20 && windSpeed <= 28) {
            index = 4;
        } else if (windSpeed >= 29 && windSpeed <= 38) {
            index = 5;
        } else if (windSpeed >= 39 && windSpeed <= 49) {
            index = 6;
        } else if (windSpeed >= 50 && windSpeed <= 61) {
            index = 7;
        } else if (windSpeed >= 62 && windSpeed <= 74) {
            index = 8;
        } else if (windSpeed >= 74 && windSpeed <= 88) {
            index = 9;
        } else if (windSpeed >= 89 && windSpeed <= 102) {
            index = 10;
        } else if (windSpeed >= 103 && windSpeed <= 117) {
            index = 11;
        } else if (windSpeed >= 118 && windSpeed <= 134) {
            index = 12;
        } else if (windSpeed >= 135 && windSpeed <= 149) {
            index = 13;
        } else if (windSpeed >= 150 && windSpeed <= 166) {
            index = 14;
        } else if (windSpeed >= 167 && windSpeed <= 183) {
            index = 15;
        } else if (windSpeed >= 184 && windSpeed <= 201) {
            index = 16;
        } else if (windSpeed >= 202 && windSpeed <= 220) {
            index = 17;
        } else if (windSpeed >= 221 && windSpeed <= 250) {
            index = 18;
        } else if (windSpeed > 250) {
            index = 19;
        }
        return index;
    }

    /**
     * A switch over the same code groups as getWeatherIconForTime, returning background drawables
     * instead of icons. The groups with day and night variants are 113, 116/119, 122, 179, 176 and
     * 260/248. Each uses the day image only when isTimeCheck is true and the clock is within
     * sunrise..sunset.
     */
    public static int getWeatherBackground(int weatherCondition, String sunrise, String sunset, boolean isTimeCheck) {
        // This is the result for any code without a case below; the switch has no default branch.
        int weatherImage = R.drawable.kjfsjnvbb;
        switch (weatherCondition) {
            case 113:
                if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                    weatherImage = R.drawable.kcnvghf;
                } else {
                    weatherImage = R.drawable.jdhvgjshgv;
                }
                break;
            case 116:
            case 119:
                if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                    weatherImage = R.drawable.kdgjsd;
                } else {
                    weatherImage = R.drawable.jkbhvjshdfkf;
                }
                break;
            case 122:
                if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                    weatherImage = R.drawable.vnnsdfkh;
                } else {
                    weatherImage = R.drawable.kjvgsjhdfk;
                }
                break;
            case 143:
                weatherImage = R.drawable.kvnsldlss;
                break;
            case 200:
                weatherImage = R.drawable.kvsjhdvk;
                break;
            case 179:
                if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                    weatherImage = R.drawable.jhvbwshf;
                } else {
                    weatherImage = R.drawable.knvsdfnke;
                }
                break;


            case 176:
                if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                    weatherImage = R.drawable.ksdhgkshg;
                } else {
                    weatherImage = R.drawable.kdvnsdf;
                }
                break;

            case 260:
            case 248:
                if (isTimeCheck && isCurrentTimeInRange(sunrise, sunset)) {
                    weatherImage = R.drawable.kdjslfg;
                } else {
                    weatherImage = R.drawable.nbvndjf;
                }
                break;

            case 227:
            case 230:
            case 323:
            case 326:
            case 329:
            case 332:
            case 338:
            case 368:
            case 335:
            case 371:
                weatherImage = R.drawable.kvshdfh;
                break;
            case 185:
            case 263:
            case 266:
            case 281:
            case 284:
            case 293:
            case 296:
            case 353:
                weatherImage = R.drawable.kjgvlsndfsbh;
                break;
            case 305:
            case 308:
            case 359:
                weatherImage = R.drawable.nvbsdhf;
                break;

            case 299:
            case 302:
            case 356:
                weatherImage = R.drawable.sjdhsdkfh;
                break;



            case 182:
            case 311:
            case 314:
            case 317:
            case 320:
            case 362:
            case 365:
                weatherImage = R.drawable.nvnskff;
                break;
            case 374:
            case 377:
                weatherImage = R.drawable.vjnfkfk;
                break;
            case 350:
                weatherImage = R.drawable.vnnbsdfn;
                break;
            case 386:
            case 389:
                weatherImage = R.drawable.kvnsdbnfkf;
                break;
            case 392:
            case 395:
                weatherImage = R.drawable.ksdghldjh;
                break;

        }

        return weatherImage;
    }


    /**
     * Unlike the other selectors, day or night comes from the caller's isDay flag, and the clock
     * is never read. Most groups alternate between the vbhsdjfhsf/vsdjfkg pair or the
     * vgsdf/kvsdhfh pair. Codes 260/248, 143 and 122 have pairs of their own.
     */
    public static int getWeatherImage(int weatherCondition, boolean isDay) {
        // This initial value is what 113, 116 and 119 return when isDay is false, because those
        // branches only assign on the day side.
        int weatherImage = R.drawable.vhsdghfk;

        if (395 == weatherCondition || 392 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vbhsdjfhsf;
            } else {
                weatherImage = R.drawable.vsdjfkg;
            }

        } else if (389 == weatherCondition || 386 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (314 == weatherCondition || 311 == weatherCondition || 320 == weatherCondition || 317 == weatherCondition || 377 == weatherCondition || 374 == weatherCondition || 365 == weatherCondition || 362 == weatherCondition || 350 == weatherCondition || 182 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (371 == weatherCondition || 332 == weatherCondition || 329 == weatherCondition || 368 == weatherCondition || 326 == weatherCondition || 323 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vbhsdjfhsf;
            } else {
                weatherImage = R.drawable.vsdjfkg;
            }

        } else if (179 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vbhsdjfhsf;
            } else {
                weatherImage = R.drawable.vsdjfkg;
            }

        } else if (359 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (356 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (353 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (338 == weatherCondition || 335 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vbhsdjfhsf;
            } else {
                weatherImage = R.drawable.vsdjfkg;
            }

        } else if (308 == weatherCondition || 305 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (302 == weatherCondition || 299 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (296 == weatherCondition || 293 == weatherCondition || 284 == weatherCondition || 281 == weatherCondition || 266 == weatherCondition || 263 == weatherCondition || 185 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (176 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (260 == weatherCondition || 248 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.nbbfsdf;
            } else {
                weatherImage = R.drawable.vndhsdfgfh;
            }

        } else if (143 == weatherCondition) {
            // The test is written as isDay here rather than !isDay, so the day image is the first
            // branch.
            if (isDay) {
                weatherImage = R.drawable.vhsdfjl;
            } else {
                weatherImage = R.drawable.kbjskdfhhh;
            }

        } else if (230 == weatherCondition || 227 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vbhsdjfhsf;
            } else {
                weatherImage = R.drawable.vsdjfkg;
            }

        } else if (200 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vgsdf;
            } else {
                weatherImage = R.drawable.kvsdhfh;
            }

        } else if (122 == weatherCondition) {
            if (!isDay) {
                weatherImage = R.drawable.vndjfh;
            } else {
                weatherImage = R.drawable.jvskdfhj;
            }

        } else if (119 == weatherCondition || 116 == weatherCondition) {
            if (isDay) {
                weatherImage = R.drawable.djfhskdf;
            }

        } else if (113 == weatherCondition) {
            if (isDay) {
                weatherImage = R.drawable.djfhskdf;
            }

        } else {
            // Unknown codes always get djfhskdf, whether isDay is true or false.
            weatherImage = R.drawable.djfhskdf;
        }
        return weatherImage;
    }



    /**
     * Expects "h:mm AM" or "hh:mm PM" with one space before an uppercase marker and returns
     * seconds since midnight. 12 AM maps to hour 0 and 12 PM stays 12. Examples: "12:30 AM" gives
     * 1800, "12:30 PM" gives 45000 and "07:05 PM" gives 19*3600 + 300 = 68700.
     */
    public static int parseClockTime(String timeNow) {
        if (timeNow.contains("AM")) {
            // Splitting on " AM" drops the marker and anything after it. Splitting on ":" then
            // leaves hour and minute. A missing colon throws ArrayIndexOutOfBoundsException, and
            // non-digits throw NumberFormatException.
            String[] mTime = timeNow.split(" AM")[0].split(":");
            final int hour = Integer.parseInt(mTime[0]);
            final int minutes = Integer.parseInt(mTime[1]);
            if (hour != 12) {
                return hour * 3600 + minutes * 60;
            } else {
                return 0 + minutes * 60;
            }
        } else if (timeNow.contains("PM")) {
            String[] mTime = timeNow.split(" PM")[0].split(":");
            final int hour = Integer.parseInt(mTime[0]);
            final int minutes = Integer.parseInt(mTime[1]);
            if (hour == 12) {
                return hour * 3600 + minutes * 60;
            } else {
                return (hour + 12) * 3600 + minutes * 60;
            }
        }
        // Text without an uppercase AM or PM, such as the 24-hour "19:05" or a lowercase "pm",
        // returns 0, the same as midnight.
        return 0;
    }

    /**
     * Returns null when the text does not match the pattern, so callers must handle null. The
     * default locale governs month and day names in the text. parse(String) reads from the start
     * and may succeed without consuming the whole string.
     */
    public static Date parseDate(String date, String format) {
        Date parsed = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            parsed = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsed;
    }

    public static boolean isWifiEnabled(Context context) {
        // Unlike isNetworkAvailable, a null context is not checked here and throws
        // NullPointerException.
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // True only for WIFI_STATE_ENABLED; the enabling, disabling and unknown states all return
        // false. It reports whether the radio is on, not whether a connection exists.
        return wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    /**
     * Uses the same code groups as getWeatherIconForTime but returns the drawables that
     * getWeatherBackground picks for those codes, including its kjfsjnvbb fallback. sunrise and
     * sunset are never read, so isTimeCheck alone selects the day variant. Example: 113 with
     * isTimeCheck true gives kcnvghf no matter the hour.
     */
    public static int getAlternateWeatherIcon(int windCode, String sunrise, String sunset, boolean isTimeCheck) {
        // Shared by code 353 and the 296/293/284/281/266/263/185 group, matching the case that
        // groups those codes in getWeatherBackground.
        int iconRes = R.drawable.kjgvlsndfsbh;

        if (395 == windCode || 392 == windCode) {
            return R.drawable.ksdghldjh;

        } else if (389 == windCode || 386 == windCode) {
            return R.drawable.kvnsdbnfkf;


        } else if (314 == windCode || 311 == windCode || 320 == windCode || 317 == windCode || 365 == windCode || 362 == windCode || 182 == windCode) {
            return R.drawable.nvnskff;

        } else if (374 == windCode || 377 == windCode) {
            return R.drawable.vjnfkfk;

        } else if (350 == windCode) {
            return R.drawable.vnnbsdfn;

        } else if (371 == windCode || 332 == windCode || 329 == windCode || 368 == windCode || 326 == windCode || 323 == windCode) {
            return R.drawable.kvshdfh;

        } else if (179 == windCode) {
            if (isTimeCheck) {
                return R.drawable.jhvbwshf;
            }
            return R.drawable.knvsdfnke;


        } else if (359 == windCode) {
            return R.drawable.nvbsdhf;

        } else if (356 == windCode) {
            return R.drawable.sjdhsdkfh;


        } else if (353 == windCode) {
            return iconRes;


        } else if (338 == windCode || 335 == windCode) {
            return R.drawable.kvshdfh;


        } else if (308 == windCode || 305 == windCode) {
            return R.drawable.nvbsdhf;


        } else if (302 == windCode || 299 == windCode) {
            return R.drawable.sjdhsdkfh;


        } else if (296 == windCode || 293 == windCode || 284 == windCode || 281 == windCode || 266 == windCode || 263 == windCode || 185 == windCode) {
            return iconRes;


        } else if (176 == windCode) {
            if (isTimeCheck) {
                return R.drawable.ksdhgkshg;
            }
            return R.drawable.kdvnsdf;


        } else if (260 == windCode || 248 == windCode) {
            if (isTimeCheck) {
                return R.drawable.kdjslfg;
            }
            return R.drawable.nbvndjf;


        } else if (143 == windCode) {
            return R.drawable.kvnsldlss;

        } else if (230 == windCode || 227 == windCode) {
            return R.drawable.kvshdfh;

        } else if (200 == windCode) {
            return R.drawable.kvsjhdvk;

        } else if (122 == windCode) {
            if (isTimeCheck) {
                return R.drawable.vnnsdfkh;
            }
            return R.drawable.kjvgsjhdfk;


        } else if (119 == windCode || 116 == windCode) {
            if (isTimeCheck) {
                return R.drawable.kdgjsd;
            }
            return R.drawable.jkbhvjshdfkf;


        } else if (113 == windCode) {
            if (isTimeCheck) {
                return R.drawable.kcnvghf;
            }
            return R.drawable.jdhvgjshgv;


        } else {
            return R.drawable.kjfsjnvbb;
        }
    }

    public static Locale getLocale(Context context) {
        // From API 24 the first entry of the configuration's locale list is used, which is the
        // user's top preference. Older versions read the single deprecated locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }
}
