package ru.rp5.rp5weatherhorizontal.model;

public class FPhenomenonHolder {
    public int image;
    public String hint;
}
