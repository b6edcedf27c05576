/*
 * Holds one offer's title, message, image reference and creation date as strings behind plain
 * accessors. Because it is Serializable with only String fields, it can be put whole into an
 * intent or Bundle.
 */
package com.privalin.Models;

import java.io.Serializable;

/**
 * One offer of the notifications screen (an entry of the Offers array of listnotifications).
 */
public class Offerdata implements Serializable {
    /**
     * date_created is kept as the server's text. Func.CompareAndReturnDateToNotification turns a
     * "yyyy-MM-dd HH:mm:ss" value of this kind into a day label.
     */
    private String title, message, image, date_created;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDate_created() {
        return date_created;
    }

    public void setDate_created(String date_created) {
        this.date_created = date_created;
    }
}
