package beldato.com.szandroid.domain;

import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.relation.ToMany;

/**
 * 人员
 */
@Entity
public class Person {
    transient BoxStore __boxStore;

    @Id
    private long id;

    private String name;
    private String idCard;

    private ToMany<CarHistory> carHistories = new ToMany<>(this, Person_.carHistories);

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIdCard() {
        return idCard;
    }

    public ToMany<CarHistory> getCarHistories() {
        return carHistories;
    }
}
