package com.siemens.siara.activities;

/**
 * Declares a package-private class with no fields or methods.
 */
class EmptyPlaceholder
{
}
