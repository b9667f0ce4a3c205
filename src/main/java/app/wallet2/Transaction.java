package app.wallet2;

import java.io.Serializable;

/**
 * Serializable, so instances can be put into an Intent or Bundle extra.
 */
public class Transaction implements Serializable {

    /**
     * Expected as "yyyy-MM-dd HH:mm:ss". WalletAdapter shows an empty date for anything else.
     */
    public String date;
    /**
     * Kept as text but must parse as a double, because WalletAdapter parses it for "cr" and "dr"
     * rows.
     */
    public String amount;
    public String title;
    public String status;
    public String type;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The value is not kept.
    public void setMsg(String msg) {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // The value is not kept.
    public void setPhone(String phone) {
    }

    // The value is not kept.
    public void setOtp(String otp) {
    }

    // The value is not kept.
    public void setwStatus(String wStatus) {
    }

    // The value is not kept.
    public void setwStatusStyle(String wStatusStyle) {
    }

    // The value is not kept.
    public void setId(String id) {
    }

    // The value is not kept.
    public void setTransId(String transId) {
    }

    // The value is not kept.
    public void setCategory(String category) {
    }

    // The value is not kept.
    public void setHeading(String heading) {
    }

    // The value is not kept.
    public void setSubject(String subject) {
    }
}
