/*
 * Holds one annotation together with the left, top, right and bottom edges of its label's box. All
 * values are fixed at construction and only read back. Nothing checks that left precedes right or
 * that top precedes bottom.
 */
package com.siemens.imc.map.annotation;

/** The tap box of an annotation's label, in map canvas units. */
public class AnnotationBox {
	private MapAnnotation annotation;
	private float left;
	private float top;
	private float right;
	private float bottom;

	public AnnotationBox(MapAnnotation annotation, float left, float top, float right, float bottom) {
		this.annotation = annotation;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public MapAnnotation getAnnotation() {
		return annotation;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}
}
