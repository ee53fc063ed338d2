package info.com.dev.hkmobile.chatonline.models;

import java.io.Serializable;

/**
 * A place category: its label, the type key the nearby search takes and its icon resource.
 */
public class TypeMap implements Serializable {
    private String name;
    private String sign;
    private int imageIcon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getImageIcon() {
        return imageIcon;
    }

    public void setImageIcon(int imageIcon) {
        this.imageIcon = imageIcon;
    }
}
