/*
 * Stand-in for the platform's card entity (com.zk.pers.entity.PersCard), table pers_card: a card
 * number held by a person.
 */
package com.zk.pers.entity;

import java.io.Serializable;

public class PersCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    /** 卡号 */
    private String cardNo;

    /** 持卡人 */
    private PersPerson person;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public PersPerson getPerson() {
        return person;
    }

    public void setPerson(PersPerson person) {
        this.person = person;
    }
}
