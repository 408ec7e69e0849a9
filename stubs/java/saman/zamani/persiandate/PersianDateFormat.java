// Stand-in for PersianDate (samanzamani): not the real library, which no registry here serves.
package saman.zamani.persiandate;

public class PersianDateFormat {

    /** Pattern letters l (day name), j, d (day), F (month name), m (month), Y (year), H, i, s; null: "l j F Y H:i:s". */
    public static String format(PersianDate date, String pattern) {
        if (pattern == null) pattern = "l j F Y H:i:s";
        StringBuilder out = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            switch (c) {
                case 'l': out.append(date.dayName()); break;
                case 'j': out.append(date.shDay); break;
                case 'd': out.append(twoDigits(date.shDay)); break;
                case 'F': out.append(date.monthName()); break;
                case 'm': out.append(twoDigits(date.shMonth)); break;
                case 'Y': out.append(date.shYear); break;
                case 'H': out.append(twoDigits(date.hour)); break;
                case 'i': out.append(twoDigits(date.minute)); break;
                case 's': out.append(twoDigits(date.second)); break;
                // Other letters are copied as written; the library formats more of them.
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
