/*
 * Static lists shared across the app; the request classes publish parsed results by assigning a
 * fresh list to rechargeList or planList, replacing the old one instead of adding to it.
 */
package com.fenmemex.plan.planutils;

import java.util.ArrayList;
import java.util.List;

public abstract class PlanLists {

    public static List primaryList = new ArrayList<>();
    public static List planList = new ArrayList<>();
    public static List packList = new ArrayList<>();
    public static List rechargeList = new ArrayList<>();
    public static List historyList = new ArrayList<>();
    public static List favouriteList = new ArrayList<>();
    public static List pendingList = new ArrayList<>();

}
