package ru.rp5.rp5weatherhorizontal.widget;

/**
 * Widget provider for the 3x1 size.
 */
public class Rp5Widget3x1 extends Rp5Widget {
}
