package com.quanora.povertyalleviation.object;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//收藏
@Table(name = "favs")
public class FavsBean {

    /**
     * autoGen false means the database does not create ids; the caller supplies one, for example
     * the news item's id.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "description")
    private String description;
    @Column(name = "time")
    private String time;

    /**
     * A public no-argument constructor lets xUtils create instances when it reads rows back.
     */
    public FavsBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // content is left out of the string, while id, title, description and time are included.
        return "FavsBean{id='" + id + "', title='" + title + "', description='" + description
                + "', time='" + time + "'}";
    }
}
