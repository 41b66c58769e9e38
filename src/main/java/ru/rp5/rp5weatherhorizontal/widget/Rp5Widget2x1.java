package ru.rp5.rp5weatherhorizontal.widget;

/**
 * Widget provider for the 2x1 size.
 */
public class Rp5Widget2x1 extends Rp5Widget {
}
