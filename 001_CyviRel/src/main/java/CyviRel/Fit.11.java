package CyviRel;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import javax.swing.JFrame;

public class Fit extends JFrame
{
    GraphWindow graph = new GraphWindow(400,400);  //data window

    BestFitWindow bestFitWindow;
 
    double[] age=new double[1000];          //variable in time 
    double[] t=new double[50];
    double[] obs=new double[50];            //data
    double[] cases_adj=new double[50];      //adjusted number of cases
    double[] pop=new double[50];            //samples
    double[][] solutions=new double[100000][9];
    double[] hA=new double[50];              //hazard function
    double[] inthA=new double[50];           //integral of hazard function
    double[] Pobs=new double[50];            //theory--i.e., fitting function
    double[] intPobs=new double[50];         //integral of fitting function
    double[] hfineA=new double[1000];        //score function h(t) fine grid
    double[] inthfineA=new double[1000];     //integral of h(t) on fine grid
    double[] survivalFraction = new double[50];
    
                                            //parameters:
    double brth,deth,rA,c;                  //birth and death rates, relation of C to number infected, scaling of hazard function for survival
    double Frac,f;                          //fraction susceptible and exposure factor

                                            //fitting parameters
    int ngrid,igrid;                        //for integration
    double Frl,Fru,fl,fu,cl,cu,alminbel,alminbeu,betal,betau,rAl,rAu,Fraco,fo,co,alminbeo,betao,rAo; 
    double dio,slpo,detao,disto,brtho,detho;
     

    double slopemax,detamax;                //for fussy fitting
    int windicator;                         //for weighting in fits 
    /**
     * With 10 points per parameter, evalgrid writes 10^4 lines and evaluates 10^6 parameter sets.
     */
    final int[] nloop={10,10,10,10,10,10};  //fineness of fitting grid 
    int  padLength=20;                      //length when printing
    int nobs;                               //number of data points
    int nfits;                              //number solutions
    boolean breakOut=false;                 //used to drop out of fit on "close window".
    double weightsAgel=1000;
    /**
     * Converts an age in years to a row index at 5-year spacing, so 40 gives 8. The default 1000
     * gives 200, past every row, and evalgrid skips weighting when weightsAgel exceeds 100.
     */
    int ageIndexl=new Long(Math.round(weightsAgel/5.0)).intValue(), 
        ageIndexu=new Long(Math.round(weightsAgeu/5.0)).intValue();//FIXME 5 year data
    //NEW EQUATION
    int ageMaxForN = 150;
    double[] N = new double[ageMaxForN];
    double NMax;
    int initiateableAge;
    boolean newEquation = false, setupGrowthFunction = false;
    /**
     * Predictions extend this many rows beyond nobs, so nobs+extension must fit the 50-entry
     * arrays.
     */
    int extension = 10;
    double tempArea = 0;

//***********************************************************************************************
//*** select
//*** Interpolates the fine-grid hazard function onto the data ages and sets the fitting function
//***********************************************************************************************
    public void select(int dataRows)
    {
      // Rows run past the data by extension, so dataRows+extension must not exceed 50, the length
      // of t, hA and Pobs.
      for(int i=0; i<dataRows+extension; i++)
      {
        int j=-1;
        // Finds the first fine-grid age above t[i], stopping at index 500. age must be ascending
        // and t[i] at least age[0]; otherwise k1 is -1 and the read below fails.
        do{j+=1;}while(age[j]<=t[i] && j<500);
        int k=j;
        int k1=k-1;
        // Linear interpolation between age[k1] and age[k]. For example, ages 10 and 12 with t=10.5
        // give hfineA[k1] weight 0.75 and hfineA[k] weight 0.25.
        hA[i]=hfineA[k1]*(age[k]-t[i])+hfineA[k]*(t[i]-age[k1]);
        hA[i]=hA[i]/(age[k]-age[k1]);
        inthA[i]=inthfineA[k1]*(age[k]-t[i])+inthfineA[k]*(t[i]-age[k1]);
        inthA[i]=inthA[i]/(age[k]-age[k1]);
      }
      
      
      double c0 = 1.0/calculateX(initiateableAge, (brth*Math.log(2) - deth*Math.log(2))/(brth*Math.log(2)),c);
      

        if(newEquation)
        {
          for(int i=0; i<dataRows+extension; i++)
          {
            // Turns the hazard into a probability; h=0.1 gives about 0.095.
            Pobs[i] = 1- Math.pow(Math.E, -1*hA[i]);
            intPobs[i] = inthA[i];
          }
          return;
        }

      for(int i=0; i<dataRows+extension; i++)
      {
        Pobs[i]=hA[i];
        intPobs[i]=inthA[i];
      }

    }

//**************************************************************************************************
//*** evalgrid
//*** This is a big deal.  This routine does a grid search for the best fit of a given data file.
//**************************************************************************************************
    public void evalgrid(int nobs, BufferedWriter out)
    {
        double diff,sum,slope,sumprev,x,slpmax,etamax;
        // Math.max keeps the divisor at least 1 when a loop count is 1. With 10 points the step is
        // a ninth of the range, so both bounds are sampled: 0 to 0.9 gives steps of 0.1.
        double Fracstep=(Fru-Frl)/(Math.max(nloop[0],2)-1);   //set fine for a grid evaluation
        double fstep=(fu-fl)/(Math.max(nloop[1],2)-1);
        double cstep=(cu-cl)/(Math.max(nloop[2],2)-1);
        double alminbestep=(alminbeu-alminbel)/(Math.max(nloop[3],2)-1);
        double betastep=(betau-betal)/(Math.max(nloop[4],2)-1);
        double rAstep=(rAu-rAl)/(Math.max(nloop[5],2)-1);
        
        //set up data array
        for(int i=0;i<obs.length;i++)
        {
            // Fills all 50 entries, not just nobs of them. A zero pop gives an infinite or NaN
            // ratio.
            obs[i]=cases_adj[i]/pop[i];
        }
        try 
        {
            for (int nca =0 ; nca < nloop[2] ; nca ++) 
            {
                // Progress advances only with the outermost c loop; nca=3 of 10 shows 30.
                int prog = (int) ((double) ((double)nca/(double)nloop[2])*100);
                bestFitWindow.setProgress(prog);
            	for(int ncalmbe=0;ncalmbe<nloop[3];ncalmbe++)
            	{
            		for(int ncbet=0;ncbet<nloop[4];ncbet++)
            		{
            			for(int ncrA=0;ncrA<nloop[5];ncrA++)
            			{
                                  c=cl+nca*cstep;
                                  double alminbe=alminbel+ncalmbe*alminbestep;
                                  double bet=betal+ncbet*betastep;
                                  calculateX(initiateableAge, alminbe/(alminbe - bet),c);

                                  rA=rAl+ncrA*rAstep;
                                  
				  // disto is reset for every (c, alminbe, bet, rA) combination. Each line written
				  // below therefore holds the best Frac and f for that one combination, and with
				  // every nloop at 10 the file gets 10^4 lines.
				  disto=Math.pow(10.0,10.0);
				  // Rates are the parameters times ln 2. For example, bet=1 and alminbe=0.5 give
				  // brth≈1.04 and deth≈0.69.
				  brth=(bet+alminbe)*Math.log(2.0);
				  deth=bet*Math.log(2.0);
		  	  	  // This is called once per combination, before the Frac and f loops, which read
		  	  	  // Pobs and intPobs without recomputing them. brth, deth and rA must be set
		  	  	  // before it.
		  	  	  twostage(nobs);		//preset the hazard function
                            for(int ncFr=0;ncFr<nloop[0];ncFr++)
                            {
                                    Frac=Frl+ncFr*Fracstep;
                                    for(int ncf=0;ncf<nloop[1];ncf++)
                                    {
                                            f=fl+ncf*fstep;
                                            sum=0.0;
                                            sumprev=0.0;
                                            diff=0.0;
                                            slope=0.0;
                                            slpmax=etamax=0.0;
                                            // Rows run from last to first so that sumprev holds
                                            // the prediction at i+1. slope is then
                                            // (x[i+1]-x[i])/(t[i+1]-t[i]), and the last row keeps
                                            // slope 0.
                                            for(int i=nobs-1;i>=0;i--)
                                            {
						    			if(breakOut)
						    			{
						    				bestFitWindow.setProgress(100);
						    				return;
						    			}

                                                //predicted values
                                                if(newEquation)
                                                {
                                                  x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp( (1.0 - survivalFraction[i])*intPobs[i]/f)); 
                                                }
                                                x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp( (1.0 - survivalFraction[i])*intPobs[i]/f)); 
                                                if(i<nobs-1)slope=(sumprev-x)/(t[i+1]-t[i]);
                                                sumprev=x;
                                                // etamax is where a line of slope slpmax through the
                                                // observed point reaches zero. For example, t=50,
                                                // obs=0.002 and slope 0.0001 give 30.
                                                if(slope>slpmax){slpmax=slope;etamax=t[i]-obs[i]/slpmax;}
						    	 
                                                //weight optimized on the data being fit (windicator 1) or on the largest deviation (otherwise)
                                                if(windicator==1)
                                                {
                                                  if(weightsAgel>100.0)
                                                  {
                                                    diff+=Math.pow(x-obs[i],2);
                                                  }
                                                  else 
                                                  {
                                                    if(i>ageIndexl&&i<ageIndexu)
                                                    {
                                                            // The weight is the inverse of cases/pop^2, the
                                                            // Poisson variance of cases/pop. Rows below the
                                                            // window reuse the variance at ageIndexl, and rows
                                                            // above it use the one at ageIndexu.
                                                            diff+=Math.pow(x-obs[i],2)/(cases_adj[i]/Math.pow(pop[i],2));
                                                    }
                                                    else if (i<ageIndexl)
                                                    {
                                                            diff+=Math.pow(x-obs[i],2)/(cases_adj[ageIndexl]/Math.pow(pop[ageIndexl],2));
                                                    }
                                                    else if (ageIndexu<nobs)
                                                    {
                                                            diff+=Math.pow(x-obs[i],2)/(cases_adj[ageIndexu]/Math.pow(pop[ageIndexu],2));
                                                    }
                                                  }
                                                } 

	                            if(windicator==1)
	                                    diff=diff;
	                            else
	                                    diff=Math.max(diff,Math.abs(x-obs[i]));
	                            // Both error measures only grow as rows are added. Once diff
	                            // reaches the best value so far, this (Frac, f) pair cannot win,
	                            // so the remaining rows are skipped.
	                            if(diff>=disto) break;		//escape evaluation if not in running
	                                }
	                                if(diff<disto)
	                                {
	                                        disto=diff;
	                                        Fraco=Frac;
	                                        fo=f;
	                                        co=c;
	                                        alminbeo=alminbe;
	                                        betao=bet;
	                                        rAo=rA;
	                                        slpo=slpmax;
	                                        detao=etamax;
	                                }
	                            }
			    }
	    // Writes nine whitespace-separated columns in this order: Frac, f, c, alminbe, beta, rA,
	    // error, slope, deta. bestfits and goodfits parse them by position, so the order must
	    // match those readers.
	    out.write(
		padString(Fraco+"",padLength)+" "+
		padString(fo+"",padLength)+" "+
		padString(co+"",padLength)+" "+
		padString(alminbeo+"",padLength)+" "+
		padString(betao+"",padLength)+" "+
		padString(rAo+"",padLength)+" "+
		padString(disto+"",padLength)+" "+
		padString(slpo+"",padLength)+" "+
		padString(detao+"",padLength)+
		"\n");
			}
		}
            	}
            }
            // The writer is closed only here; the breakOut return leaves it open.
            out.close();
        }
         catch (Exception e) 
	 {
        	System.out.println("File error in evalgrid.");
          	e.printStackTrace();
         }
        bestFitWindow.setProgress(100);
}    

//************************************************************************************************************
//*** bestfits . 
//*** This routine takes the data file produced by "evalgrid" and picks out the best fit whose slope and
//*** deta exceed the given minimums.  
//*** The best fit is determined by calculated least square as in evalgrid and possibly an age
//*** dependent critertia based on initial slope and deta.
//************************************************************************************************************
    public void bestfits(File infile, double slopeminbe, double detaminbe)
    {
        try 
        {
            BufferedReader in = new BufferedReader(new FileReader(infile));      
            String tmp;
            tmp=in.readLine();
            double disto;
            StringTokenizer st;
            
            disto=1E30;

            while (tmp!=null)
            {
                st = new StringTokenizer(tmp);

                // A line with fewer than nine tokens throws, which ends the read and keeps the
                // best fit found so far.
                double Fr=Double.parseDouble(st.nextToken());	//step through each fit
                double f=Double.parseDouble(st.nextToken());
                double c=Double.parseDouble(st.nextToken());
                double brt=Double.parseDouble(st.nextToken());
                double det=Double.parseDouble(st.nextToken());
                double rA=Double.parseDouble(st.nextToken());
                double di=Double.parseDouble(st.nextToken());
                double slp=Double.parseDouble(st.nextToken());
                double deta=Double.parseDouble(st.nextToken());
                    
                    // The comparisons are strict. A row whose slope or deta equals its minimum is
                    // rejected, and an equal error does not replace an earlier fit. If no row
                    // passes, the fields keep their previous values.
                    if(di<disto&&slp>slopeminbe&&deta>detaminbe)	//check if new fit is better
                    {
                        disto=di;
                        dio=di;
                        Fraco=Fr;
                        fo=f;
                        co=c;
                        brtho=brt;
                        detho=det;
                        rAo=rA;
                        // Slope is stored scaled by 10^5, the same factor graphLine applies to
                        // slopeminbe.
                        slpo=slp*Math.pow(10.0,5.0);
                        detao=deta;
                    }	
                    tmp=in.readLine();
            }
         }
         catch (Exception e) 
	 {
        	System.out.println("I/O error in bestfits");
          	System.out.println(e.toString());
		e.printStackTrace();
        }
}    

//************************************************************************************
//*** goodfits
//*** This routine looks through the parameter search space and picks out
//*** the 100 best solutions.
//************************************************************************************
    public void goodfits(File infile, double slopeminbe, double detaminbe)
    {
    	// solutions[0..nfits-1] holds at most 100 rows, kept in ascending order of the error in
    	// column 6. Column 7 is slope times 10^5.
    	nfits=0;	//start with no fits at first
        try 
        {
            BufferedReader in = new BufferedReader(new FileReader(infile));      
            String tmp;
            tmp=in.readLine();
            StringTokenizer st;
            solutions[0][6]=0.0;

            while (tmp!=null)
            {
            	st=new StringTokenizer(tmp);

            	double Fr=Double.parseDouble(st.nextToken());		//step through the search file
            	double f=Double.parseDouble(st.nextToken());
            	double c=Double.parseDouble(st.nextToken());
            	double brt=Double.parseDouble(st.nextToken());
            	double det=Double.parseDouble(st.nextToken());
            	double rA=Double.parseDouble(st.nextToken());
            	double di=Double.parseDouble(st.nextToken());
            	double slp=Double.parseDouble(st.nextToken());
            	double deta=Double.parseDouble(st.nextToken());
                    
		        if(nfits<100)							//if we don't have 100 fits yet just sort and add to the list.
		        {
		        	// k counts stored rows with a smaller error, so a new row goes before any row
		        	// with an equal error.
		        	int k=0;
		        	for (int i=0; i<nfits; i++) 
		        	{
		        		if (di>solutions[i][6]) 
		        		{
		        			k++; 
		        		}
		        		else 
		        		{
		        			break;
		        		}
		        	}
		        
		        	if(k!=nfits)										//if new value is less than a top but not 100 yet bump every one over
		        	{													
		        		for(int i=nfits; i>k; i--)							//a little slow, but only at beginning	
		        		{
		        			solutions[i][0] = solutions[i-1][0];
		        			solutions[i][1] = solutions[i-1][1];
		        			solutions[i][2] = solutions[i-1][2];
		        			solutions[i][3] = solutions[i-1][3];
		        			solutions[i][4] = solutions[i-1][4];
		        			solutions[i][5] = solutions[i-1][5];
		        			solutions[i][6] = solutions[i-1][6];
		        			solutions[i][7] = solutions[i-1][7];
		        			solutions[i][8] = solutions[i-1][8];
		        		}

		        		solutions[k][0] = Fr;
		        		solutions[k][1] = f;
		        		solutions[k][2] = c;
		        		solutions[k][3] = brt;
		        		solutions[k][4] = det;
		        		solutions[k][5] = rA;
		        		solutions[k][6] = di;		        		
		        		solutions[k][7] = slp*Math.pow(10.0,5.0);
		        		solutions[k][8] = deta;

		        		nfits++;
		        	} 
		        	else
		        	{													//if new value was greater add it at the end.	
		        		solutions[k][0] = Fr;
		        		solutions[k][1] = f;
		        		solutions[k][2] = c;
		        		solutions[k][3] = brt;
		        		solutions[k][4] = det;
		        		solutions[k][5] = rA;
		        		solutions[k][6] = di;
		        		solutions[k][7] = slp*Math.pow(10.0,5.0);
		        		solutions[k][8] = deta;

		        		nfits++;
		        	}
		        }
		        else
		        {
		        	// When the list is full, only a row better than the worst one enters. Rows
		        	// from k onward move down one place and the last row is dropped.
		        	if(di<solutions[nfits-1][6])			//if the list is full see if the new value is better than the worst othe best (the [nfits-1]
		        	{										//element of solutions, then insert in right place and bump the last value off the end.
		        		int k=nfits-2;
		        		for (int i=k; i>0; i--) 
		        		{
		        			if (di<solutions[i][6]) 
		        			{
		        				k--; 
		        			}
		        			else 
		        			{
		        				break;
		        			}
		        		}
				    
		        		for (int i=nfits-1; i>k; i--) 
		        		{
		        			solutions[i][0] = solutions[i-1][0];
		        			solutions[i][1] = solutions[i-1][1];
		        			solutions[i][2] = solutions[i-1][2];
		        			solutions[i][3] = solutions[i-1][3];
		        			solutions[i][4] = solutions[i-1][4];
		        			solutions[i][5] = solutions[i-1][5];
		        			solutions[i][6] = solutions[i-1][6];
		        			solutions[i][7] = solutions[i-1][7];
		        			solutions[i][8] = solutions[i-1][8];
		        		}

		        		solutions[k][0] = Fr;
		        		solutions[k][1] = f;
		        		solutions[k][2] = c;
		        		solutions[k][3] = brt;
		        		solutions[k][4] = det;		        		
		        		solutions[k][5] = rA;
		        		solutions[k][6] = di;
		        		solutions[k][7] = slp*Math.pow(10.0,5.0);
		        		solutions[k][8] = deta;
		        	}
		         }
            
		      	tmp=in.readLine();	
            }
            double[] temp = new double[solutions[0].length];
	       	// Swaps whole row arrays rather than copying values, so temp only ever refers to an
	       	// existing row.
	       	for(int i = nfits; i>0  ; i--)								//bubble sort to make sure the array is good
	        {
	        	for (int j=0; j<i-1; j++) 
	        	{
	        		if (solutions[j][6]>solutions[j+1][6]) 
	        		{
	        			temp = solutions[j];
	        			solutions[j]=solutions[j+1];
	        			solutions[j+1]=temp;
	        		}
	        	}
	        }
        }
        catch (Exception e) 
	 {
        	System.out.println("I/O error in goodfits");
          	System.out.println(e.toString());
		e.printStackTrace();
	 }
        System.out.println("done");
    }   

//**********************************************************************************
//*** survival
//*** This routine contains the central equations regarding selection and
//*** the grid scheme to handle them.
//***
//**********************************************************************************
    public void survival(double[] x, double[] y, double xmax) {
    	// inthA holds 50 entries, so ngrid must not exceed 50.
    	double dx=xmax/ngrid;
	
		for (int i=0; i<ngrid-1; i++) {
	    	double dxi=i*dx;
	    	
			// Sums DL(s)*Sprime(dxi-s) over igrid points of [0, dxi] and negates the result;
			// multiplied by the step dxi/igrid it gives y[i+1].
			double sm=-1.0*DL(0.0)*Sprime(dxi)/2.0;
	        for (int k=0; k<igrid-1; k++) {
				double xim=(double)k/(double)igrid;
				sm=sm-DL(dxi*xim)*Sprime(dxi*(1.0-xim));
	        }
	        sm=sm-DL(dxi)*Sprime(0.0)/2.0;
	       
	        y[i+1]=sm*dxi/(double)igrid;	
	        x[i+1]=dxi;
	    }	      
      
        // A running sum of y, less half of y[0] and y[i], is the trapezoid integral in grid steps.
        // For example, y=0,2,4 gives 1 and 4, and the exponent below multiplies by dx. This
        // overwrites the inthA field that select and evalgrid use.
        inthA[0]=y[0];
        for(int i=1; i<ngrid; i++){inthA[i]=inthA[i-1]+y[i];}  
    
        for(int i=1; i<=ngrid-1; i++)
        {
           inthA[i]=inthA[i]-(y[i]+y[0])/2.0;
           // The same selection formula as evalgrid, but without the survivalFraction factor.
           y[i]=y[i]=y[i]*Frac/(Frac+(1.0-Frac)*Math.exp(inthA[i]*dx/f)) ;  
        }

		for(int i=0; i<ngrid-1; i++)
		{
			System.out.println(x[i]+" "+y[i]);
		}
	 }
     
     /**
      * calculateX reads N up to initiateableAge inclusive, so that age must be below 150. NMax
      * must be set here first, or N/NMax is NaN.
      */
     public void setupNArray(double N1, double NMAX, int initiateableAge, boolean zeroed)
     {
      setupGrowthFunction = true;
      NMax = NMAX;
      this.initiateableAge = initiateableAge;
      // N rises toward NMAX by powers of 2. With N1=1 and zeroed set, N[16]=NMAX/2^0.08, about
      // 0.95 NMAX, and from index 17 on N equals NMAX. Without zeroed the plateau starts at index
      // 15.
      if(zeroed)
      {
        for(int i = 0; i<2;i++)
        {
          N[i] = NMAX/Math.pow(2, 0.16*N1*15 + 1.2*N1*(1.5-i));
        }
        for(int i = 2; i<17;i++)
        {
          N[i] = NMAX/Math.pow(2, 0.16*N1*(16.5-i));
        }
        for (int i = 17; i<ageMaxForN; i++)
        {
          N[i] = NMAX;
        }
      }
      else
      {
        for (int i = 0; i<2;i++)
        {
          N[i] = NMAX/Math.pow(2, 0.16*N1*15 + 1.2*N1*(1.5-i));
        }
        for (int i = 2; i<15; i++)
        {
          N[i] = NMAX/Math.pow(2, 0.16*N1*(14.5-i));
        }
        for (int i = 15;i<ageMaxForN;i++)
        {
          N[i] = NMAX;
        }
      }
    }
     public double calculateX(int ageMAXX, double J, double C)
     {
       double sum = 0;
       for (int g = 0; g<=ageMAXX;g++)
       {
         // Row g is weighted by g, so g=0 adds nothing. With every N at NMax, ageMAXX=2, C=1 and
         // J=0.5, the sum is 1.5 and the result is about 0.777.
         sum = sum +N[g]*C/NMax*J*g;
       }
       return 1-Math.pow(Math.E, -1*sum);
     }

    public void graphLine(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe, double ymax)
	{
		brth=Math.log(2.0)*(bet+alminbe);
		deth=Math.log(2.0)*bet;
                Frac=Fr;
		this.f=f;
		this.c=c;
                brth=brth;
                deth=deth;
		this.rA=rA;

                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

                twostage(nobs);

                // A 5x5 blue dot marks the new line, and the index returned by addLine receives
                // the points.
                BufferedImage image = new BufferedImage(5,5,BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.blue);
		g2.fill(new Ellipse2D.Float(0,0,5,5));
                int coutindx=graph.addLine(image);

                double c0=1.0;
                if(newEquation)
                {
                  c0 = calculateX(initiateableAge, (brth - deth)/brth,c);
                }

                  // Plots nobs+extension rows scaled by ymax; the last ten lie beyond the data.
                  for(int i=0;i<nobs+extension;i++)
                    {
                          double x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp((1.0-survivalFraction[i])*intPobs[i]/f)) *ymax ; //recall that theory is now scaled up
                          graph.addPoint(coutindx,t[i],x);

                    }

		graph.repaint();
	}
    
    public void graphLine(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe, double ymax,int lineIndex)
    {
            brth=Math.log(2.0)*(bet+alminbe);
            deth=Math.log(2.0)*bet;
                Frac=Fr;
            this.f=f;
            this.c=c;
                brth=brth;
                deth=deth;
            this.rA=rA;

                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

                twostage(nobs);

                double c0=1.0;

            if(newEquation)
            {
              c0 = calculateX(initiateableAge, (brth - deth)/brth,c);
            }

        tempArea=0;

          for(int i=0;i<nobs+extension;i++)
            {
                  double x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp((1.0-survivalFraction[i])*intPobs[i]/f)) * ymax ; //recall that theory is now scaled up
                  tempArea = tempArea + x;
                  graph.addPoint(lineIndex,t[i],x);

            }


            graph.repaint();
    }
    
    public double graphLine(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe, double ymax,int lineIndex, boolean area)
    {
            brth=Math.log(2.0)*(bet+alminbe);
            deth=Math.log(2.0)*bet;
                Frac=Fr;
            this.f=f;
            this.c=c;
                brth=brth;
                deth=deth;
            this.rA=rA;
        double x1;
        double rn=0.0;
                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

                twostage(nobs);

                double c0=1.0;

            if(newEquation)
            {
              c0 = calculateX(initiateableAge, (brth - deth)/brth,c);
            }

        tempArea=0;

          for(int i=0;i<nobs+extension;i++)
            {
                  double x=Pobs[i]*Frac/(Frac+(1.0-Frac)*Math.exp((1.0-survivalFraction[i])*intPobs[i]/f)) * ymax ; //recall that theory is now scaled up
                  tempArea = tempArea + x;
                  graph.addPoint(lineIndex,t[i],x);
                  if(i<nobs)

            {
                              // Residuals use the unscaled prediction and only the nobs data rows.
                              // tempArea sums the scaled plotted values over all rows.
                              double dif=x/(ymax) - obs[i];
                              rn=rn+Math.pow(dif,2);
            }
            }
           double slp=0.0,eta=0.0,slpprev=0.0,etameth1=0.0,etameth2=0.0;

              for(int i=1;i<nobs;i++)
              {
                       // Reads Pobs[i+1], so nobs must stay below 50.
                       double x=Pobs[i+1] * ymax  - Pobs[i] * ymax ;  //recall that theory is now scaled up
                       x1=x/(t[i+1]-t[i]);
                if(x1>slp)
                {
                        slp=x1;
                                eta=t[i]-(Pobs[i] * ymax )/slp;
                        etameth1=(i-1)*5-2.5;
                }

              }



            graph.repaint();

            return rn;
    }



    //plots the survival curve computed on a grid of pop points
    public void graphLine(double Fr,double f,double c,double alminbe,double bet,double rA,double slopeminbe,double detaminbe, int lineIndex, int pop,int prop)
	{
		int i;
		
		brth=Math.log(2.0)*(bet+alminbe);
		deth=Math.log(2.0)*bet;
                Frac=Fr;
		this.f=f;
		this.c=c;
                brth=brth;
                deth=deth;
		this.rA=rA;

                slopemax=slopeminbe*Math.pow(10.0,5.0);
                detamax=detaminbe;

                double[] age = new double[pop];
                double[] hA  = new double[pop];

                //survival works on the ngrid field, so it is set for this call and restored afterwards
                int oldngrid = ngrid;
                // inthA has 50 entries, so pop must not exceed 51.
                ngrid = pop-1;

                // survival writes entries 1 to pop-2 and leaves entries 0 and pop-1 at 0; it also
                // overwrites the inthA field. The local age and hA hide the fields of the same
                // name.
                survival(age,hA,110);
		System.out.println("Uses survival in graphLine around line 2900");
              for(i=0;i<pop;i++)
		{
                            // Values are plotted times 10^5.
                            graph.addPoint(lineIndex,age[i],hA[i]*Math.pow(10.0,5.0));

		}

              for(i=0; i<ngrid-1;i++)
		{
			System.out.println(age[i] +" " +hA[i]);
		}

                ngrid = oldngrid;

		graph.repaint();
	}
}
