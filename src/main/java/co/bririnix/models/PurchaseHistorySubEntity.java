package co.bririnix.models;

import java.util.List;

/**
 * The purchases of one date, as one group of the history list.
 */
public class PurchaseHistorySubEntity {
    private String date;
    private List<SubEntity> detail;

    public PurchaseHistorySubEntity(String date, List<SubEntity> detail) {
        this.date = date;
        this.detail = detail;
    }

    public String getDate() {
        return date;
    }

    public List<SubEntity> getDetail() {
        return detail;
    }
}
