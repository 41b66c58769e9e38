package ru.rp5.rp5weatherhorizontal.widget;

/**
 * Widget provider for the 1x1 size.
 */
public class Rp5Widget1x1 extends Rp5Widget {
}
