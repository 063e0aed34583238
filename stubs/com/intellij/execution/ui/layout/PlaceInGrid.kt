// Stand-in for the IDE: tab places.
package com.intellij.execution.ui.layout

enum class PlaceInGrid { right }
