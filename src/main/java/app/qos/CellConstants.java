package app.qos;

/** The size constants under the name CellMetrics uses; they are {@link SizeConstants}. */
public class CellConstants extends SizeConstants {
}
