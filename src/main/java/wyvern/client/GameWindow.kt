package wyvern.client

import java.awt.Dimension

private operator fun Dimension.component1(): Int { return width }
private operator fun Dimension.component2(): Int { return height }
