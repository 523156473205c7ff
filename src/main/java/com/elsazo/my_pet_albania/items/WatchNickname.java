/*
 * Pairs an id with a nickname; both start as empty strings, so the getters return "" rather than
 * null until they are set.
 */
package com.elsazo.my_pet_albania.items;

public class WatchNickname {
    private String id = "";
    private String nickname = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
