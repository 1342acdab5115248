/**
 * Fields are only stored here; the constructor checks no range or unit.
 */
public class ItemDef {
  public String name;
  public int power;
  public int durability;
  public int weight;
  public int level;
  public int price;
  public int rarity;
  public int slot;
  public ItemDef(String name, int power,
		  int durability, int weight, int level, int price, int rarity, int slot) {
    this.name = name;
    this.power = power;
    this.durability = durability;
    this.weight = weight;
    this.level = level;
    this.price = price;
    this.rarity = rarity;
    this.slot = slot;
  }
  
}
