/*
 * Models a user profile; the no-argument constructor leaves every field null, while the
 * six-argument one sets only basic profile fields. Gender, country and category data are read
 * through helpers that substitute defaults when fields are absent, and categoriesToSend, a string
 * set through setCategory, is kept apart from the categories array returned by getCategories.
 */
package cl.dorvalix.android.izit.object;

/**
 * Esta clase representativa del usuario
 */
public class User {

    private String name;
    private String id;
    private String gender;
    private String email;
    private String password;
    private String birthday;
    private String lastname;
    private String idnum;
    private String bananas_count;
    private String categoriesToSend;
    private String avatar;
    private String bananas_history;
    private Country country;
    private Category[] categories;

    public User() {
    }

    /**
     * Utilizado para simular un usuario para esta app
     */
    public User(final String name, final String lastname, final String birthday, final String gender, final String email, final String password) {
        this.name = name;
        this.lastname = lastname;
        this.birthday = birthday;
        this.gender = gender;
        this.email = email;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public String getIdnum() {
        return idnum;
    }

    public String getId() {
        return id;
    }

    public String getGender() {
        return gender;
    }

    /**
     * True for "male" or "M" in any case, for example "m"; anything else, including null, gives
     * false.
     */
    public boolean isMale() {
        return "male".equalsIgnoreCase(gender) ? true : "M".equalsIgnoreCase(gender) ? true : false;
    }

    public String getEmail() {
        return email;
    }

    public Category[] getCategories() {
        return categories;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBananas_count() {
        return bananas_count;
    }

    /**
     * Stores the string in categoriesToSend, not in the categories array, so getCategories does
     * not reflect it.
     */
    public void setCategory(String categories) {
        this.categoriesToSend = categories;
    }

    public String getCategoriesToSend() {
        return categoriesToSend;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBananas_history() {
        return bananas_history;
    }

    /**
     * An empty string when country is null; a present country with no name still returns null.
     */
    public String getCountryName() {
        return country == null ? "" : country.getName();
    }

    public String getCountryFlag() {
        return country == null ? "" : country.getIcon_filename();
    }


    /**
     * Clase representativa de una categoria.
     */
    public class Category {
        private String categoryid;
        private String description;

        public Category() {
        }

        public String getDescription() {
            return description;
        }

        public String getCategoryid() {
            return categoryid;
        }

    }

    /**
     * Private, so callers reach country data only through getCountryName and getCountryFlag.
     */
    private class Country {
        private String icon_filename;
        private String name;

        public Country() {
        }

        public String getIcon_filename() {
            return icon_filename;
        }

        public String getName() {
            return name;
        }
    }
}
