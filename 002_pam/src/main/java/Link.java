import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;

import marimba.channel.ApplicationContext;

/**
 * One entry of the notifier's links file: its title, where it leads, its kind ("Message",
 * "Local Link" or "Web Link") and the color it is shown in.
 */
public class Link {
  private String text;
  private String url;
  private String type;
  private Color color;

  public Link(String text, String url, String type, Color color) {
    this.text = text;
    this.url = url;
    this.type = type;
    this.color = color;
  }

  public String getText() {
    return text;
  }

  public String getUrl() {
    return url;
  }

  public String getType() {
    return type;
  }

  public Color getColor() {
    return color;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  /**
   * Follows the link: a web link by its URL, a local link relative to the channel's base. A
   * message leads nowhere.
   */
  public void show(ApplicationContext context) {
    if (type.equals("Message")) return;
    try {
      context.showDocument(new URL(context.getBase(), url));
    }
    catch (MalformedURLException e) {
      System.err.println(e.toString());
    }
  }
}
