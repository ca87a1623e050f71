/*
 * Holds one staff member for contact lists. Title and name are fixed by the constructor, while the
 * image URL and a local image file are set later and stay null until then.
 */
package dk.pridenex.mitforloeb.modules.contact.domain;

import java.io.File;

public class Employee {
    private String title;
    private String name;
    /**
     * Shown in bold when set.
     */
    public boolean emphasize;
    private String imageUrl;
    private File imageFile;

    public Employee(String title, String name) {
        this.title = title;
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    /**
     * Reads the public emphasize field, which can also be set directly.
     */
    public boolean isEmphasize() {
        return emphasize;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }
}
