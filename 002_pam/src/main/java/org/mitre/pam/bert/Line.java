package org.mitre.pam.bert;

import java.awt.Component;
import java.awt.Graphics;

class Line extends Component {
    
    int x1;
    int y1;
    int x2;
    int y2;
    
    /** Distance at which this is deemed hit
     */
    double thresh = 3;
    
    public Line() {
    }
    
    public boolean contains(int x, int y) {
        return dist(x,y)<=thresh;
    }
    
    /** dist of this point from the line segment
     */
    public double dist(int xp, int yp) {
        xp+=getLocation().x;
        yp+=getLocation().y;
        
        // Vector AB
        int dx = x2-x1;
        int dy = y2-y1;
        
        //Vector AC
        int cx = xp-x1;
        int cy = yp-y1;
        
        // Calc the squared length of the segment
        double len_d2 = dx*dx + dy*dy;
        //calc the scalar position and use it to multiply AB
        double scal = len_d2 == 0 ? 0 : (cx*dx + cy*dy) / len_d2;
        double ax;
        double ay;
        //need to constrain to within the line
        if (scal>1) {
            ax = xp-x2;
            ay = yp-y2;
        } else if (scal<0) {
            ax = xp-x1;
            ay = yp-y1;
        } else {
            ax = cx-scal*dx;
            ay = cy-scal*dy;
        }
        
        //distance to the nearest point on the segment
        return Math.sqrt(ax*ax+ay*ay);
    }
    
    public void paint(Graphics graphics) {
        graphics.setColor( getForeground() );
        graphics.drawLine(x1-getX(),y1-getY(),x2-getX(),y2-getY());
    }
    
    public void setEnds(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        setBounds(-5+(x1<x2?x1:x2),-5+(y1<y2?y1:y2),
        10+(x1>x2?x1-x2:x2-x1),10+(y1>y2?y1-y2:y2-y1));
    }
}
