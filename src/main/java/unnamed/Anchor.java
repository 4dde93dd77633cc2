package unnamed;

public class Anchor {
    public int index;
    public Vector3 position;

    public Anchor() {
        index = 0;
        position = new Vector3(0f, 0f, 0f);
    }
}
