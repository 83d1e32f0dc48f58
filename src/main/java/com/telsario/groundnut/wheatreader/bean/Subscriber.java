/*
 * Plain holder of four public strings: id, title, author and cover.
 */
package com.telsario.groundnut.wheatreader.bean;

public class Subscriber{
    public String id;
    public String title;
    public String author;
    public String cover;
}
