package ru.rp5.rp5weatherhorizontal.widget;

/**
 * Widget provider for the 4x1 size.
 */
public class Rp5Widget4x1 extends Rp5Widget {
}
