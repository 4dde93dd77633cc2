/*
 * A mutable vector of three floats. Every method except length, dot and isEqualTo changes this
 * vector in place, and cross overwrites this vector with the product of its two arguments.
 */
package unnamed;

public class Vector3 {
    public float[] components;

    public Vector3() {
        components = new float[3];
    }

    public Vector3(float x, float y, float z) {
        components = new float[3];
        components[0] = x;
        components[1] = y;
        components[2] = z;
    }

    public void set(float x, float y, float z) {
        components[0] = x;
        components[1] = y;
        components[2] = z;
    }

    public void copy(Vector3 other) {
        components[0] = other.components[0];
        components[1] = other.components[1];
        components[2] = other.components[2];
    }

    public void setAll(float value) {
        components[0] = value;
        components[1] = value;
        components[2] = value;
    }

    public void add(Vector3 other) {
        components[0] += other.components[0];
        components[1] += other.components[1];
        components[2] += other.components[2];
    }

    public void subtract(Vector3 other) {
        components[0] -= other.components[0];
        components[1] -= other.components[1];
        components[2] -= other.components[2];
    }

    /**
     * Multiplies component by component; this is not a dot or cross product.
     */
    public void multiply(Vector3 other) {
        components[0] *= other.components[0];
        components[1] *= other.components[1];
        components[2] *= other.components[2];
    }


    public void scale(float factor) {
        components[0] *= factor;
        components[1] *= factor;
        components[2] *= factor;
    }

    /**
     * A divisor of zero follows float rules and gives infinity or NaN components.
     */
    public void divide(float divisor) {
        for (int i = 0; i < 3; i++) {
            components[i] /= divisor;
        }
    }

    public float length() {
        return (float) Math.sqrt(components[0] * components[0] + components[1] * components[1] + components[2] * components[2]);
    }

    /**
     * Scales the vector to targetLength, so (3, 0, 4) with a target of 10 becomes (6, 0, 8). A
     * zero-length vector makes inverse positive infinity and returns unchanged.
     */
    public void normalize(float targetLength) {
        float inverse = 1.0F / length();
        if (inverse == Float.POSITIVE_INFINITY) {
            return;
        }
        if (targetLength != 1.0F) {
            float scaled = targetLength * inverse;
            components[0] *= scaled;
            components[1] *= scaled;
            components[2] *= scaled;
        } else {
            components[0] = components[0] * inverse;
            components[1] = components[1] * inverse;
            components[2] = components[2] * inverse;
        }
    }

    /**
     * Writes each component in turn. If this vector is also passed as first or second, later
     * components are computed from values already overwritten. For example, (1, 0, 0) × (0, 1, 0)
     * gives (0, 0, 1).
     */
    public void cross(Vector3 first, Vector3 second) {
        components[0] = first.components[1] * second.components[2] - first.components[2] * second.components[1];
        components[1] = first.components[2] * second.components[0] - first.components[0] * second.components[2];
        components[2] = first.components[0] * second.components[1] - first.components[1] * second.components[0];
    }

    public float dot(Vector3 other) {
        return components[0] * other.components[0] + components[1] * other.components[1] + components[2] * other.components[2];
    }

    /**
     * Uses exact float comparison with no tolerance, so 0 equals -0 and NaN never equals anything.
     */
    public boolean isEqualTo(Vector3 other) {
        return other.components[0] == components[0] && other.components[1] == components[1] && other.components[2] == components[2];
    }
}
