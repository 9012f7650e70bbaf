/*
 * Plain public fields for one house's detail; price stays a string, while buildingArea is a
 * number.
 */
package com.aldatec.customer.module.houserenting;

import java.util.List;

/**
 * A house's detail; configs lists the configuration names joined by "、".
 */
public class HouseDetailEntity {
    public List<Image> images;
    public List<HouseDescription> houseDescriptions;
    public String agentPhone, name, structureName, price, payName, configs;
    public double buildingArea;
}
