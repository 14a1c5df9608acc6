package re.touchwa.king.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The registration form read from the setup (Utils.parseRegistrationJson): a list of sections,
 * each with the properties the form asks for.
 */
public class EnrollmentData {
    public ArrayList<EnrollmentProperty> properties = new ArrayList<>();

    /**
     * The number of entries without a section name; each holds a single property.
     */
    public int countEmptySection() {
        int count = 0;
        for (EnrollmentProperty enrollmentProperty : properties) {
            if (enrollmentProperty.section.equals("")) {
                count++;
            }
        }
        return count;
    }

    /**
     * A named section with its properties, or an unnamed entry ("" section) whose single property
     * is in both property and properties.
     */
    public static class EnrollmentProperty {
        public String section = "";
        public String footer = "";
        public ArrayList<Property> properties = new ArrayList<>();
        public Property property;
    }

    /**
     * One field of the form. name is the customer record's key, type picks the view that edits it.
     */
    public static class Property {
        public String name = "";
        public String label = "";
        public String type = "";
        public String primitive = "";
        public String minValue = "";
        public String maxValue = "";
        public boolean mandatory;
        public boolean list;
        public boolean enumerated;
        public int length;
        public int decimals;
        public List<Item> items = new ArrayList<>();
    }

    /**
     * One choice of an enumerated property: the label shown, its name and the value sent.
     */
    public static class Item {
        public String label = "";
        public String name = "";
        public int value;
    }
}
