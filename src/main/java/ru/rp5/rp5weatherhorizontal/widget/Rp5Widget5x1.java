package ru.rp5.rp5weatherhorizontal.widget;

/**
 * Widget provider for the 5x1 size.
 */
public class Rp5Widget5x1 extends Rp5Widget {
}
